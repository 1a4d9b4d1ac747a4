/*
 * Shows the site's experiment index page in a ProgressWebView, or a no-network panel when the
 * device is offline. checkNet switches the two views in opposite directions and loads the page
 * only when connected. onCreate and the retry button both call checkNet with a fresh connectivity
 * check. setTitle is overridden so that titles go into the header text view.
 */
package com.prinotix.syzx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UIUtil;
import com.lorvaro.config.SystemConfig;
import com.prinotix.jcztc.widget.ProgressWebView;
import com.prinotix.sjzx.BasicActivity;
import com.dravoRix.R;

/**
 * 实验中心首页：网站上的实验目录页（syzx/index.html），目录里的实验在本页打开。
 */
@SuppressLint("SetJavaScriptEnabled")
public class SYZXMainActivity extends BasicActivity {
	TextView tv_head;
	ProgressWebView webview;
	LinearLayout lay_nonet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syzx_activity_main);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		tv_head = (TextView) findViewById(R.id.tv_head);
		webview = (ProgressWebView) findViewById(R.id.bookmarkview);
		lay_nonet = (LinearLayout) findViewById(R.id.lay_nonet);
		webview.getSettings().setJavaScriptEnabled(true);
		// 不跳转到系统浏览器
		webview.setWebViewClient(new WebViewClient());
		checkNet(UIUtil.isConnectInternet(this));
	}

	public void checkNet(boolean connected) {
		// Exactly one of the panel and the web view is visible after each call.
		lay_nonet.setVisibility(connected ? View.GONE : View.VISIBLE);
		webview.setVisibility(connected ? View.VISIBLE : View.GONE);
		if (connected) {
			// Every connected call loads the index page again, so a retry always starts from the
			// index.
			webview.loadUrl(SystemConfig.webSiteUrl + "/syzx/index.html");
		}
	}

	@Override
	public void setTitle(String title) {
		// Writes into the header view instead of the window title.
		tv_head.setText(title);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_retry:
			checkNet(UIUtil.isConnectInternet(this));
			break;
		default:
			break;
		}
	}
}

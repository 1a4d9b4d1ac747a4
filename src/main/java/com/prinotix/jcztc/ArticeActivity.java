package com.prinotix.jcztc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.dravoRix.R;

/**
 * Shows a book's .htm/.html article (the "path" extra, relative to books_url); the page brings
 * its own JavaScript template, so links stay in this view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ArticeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artice);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WebView web = (WebView) findViewById(R.id.artice_web);
		web.setWebViewClient(new WebViewClient());
		WebSettings websetting = web.getSettings();
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setJavaScriptEnabled(true);
		websetting.setBuiltInZoomControls(true);
		web.loadUrl(SystemConfig.books_url + getIntent().getStringExtra("path").replace(" ", "%20"));
	}
}

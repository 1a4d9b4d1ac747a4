/*
 * Displays the generated exam page: createPaper in KnowledgeActivity starts it with the request
 * address in the url extra. onCreate reads that address, binds the views, sets up the
 * ProgressWebView and calls checkNet, which loads the page when connected or shows lay_nonet
 * otherwise; the retry button repeats the check. Each link the page follows opens in a new
 * ResultActivity with the same url extra rather than loading here.
 */
package com.prinotix.zncp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UIUtil;
import com.prinotix.jcztc.widget.ProgressWebView;
import com.prinotix.sjzx.BasicActivity;
import com.dravoRix.R;

@SuppressLint("NewApi")
public class WebActivity extends BasicActivity {
	TextView tv_head;
	private ProgressWebView webview;
	String title;
	String url;
	LinearLayout lay_nonet;
	/**
	 * Object exposed to page scripts under the name webactivity.
	 */
	class MyJavaScript{  
		public MyJavaScript(){}
		    @JavascriptInterface
		    public void downLoadDoc(String docurl,String docname) { 
		    }  
		}  
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.zncp_web_activity);
			ExitApplication.getInstance().addActivity(this);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			url=getIntent().getStringExtra("url");
			iniView();
			iniWebView();
			// Added only on API 17 and later, where only @JavascriptInterface methods are callable
			// from JavaScript.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webview.addJavascriptInterface(new MyJavaScript(), "webactivity");
			}
			checkNet();
		}
	 
	 @Override
		public void setTitle(String title) {
			tv_head.setText(title);
		}
	 
	 /**
	  * Without a connection only the error layout is shown and nothing is loaded; otherwise the
	  * WebView is made visible and loads url.
	  */
	 public void  checkNet(){	
			if(!UIUtil.isConnectInternet(this)){
				showErrorPage();
			}else{
				closeErrorPage();
				webview.loadUrl(url);
			}
		}
		
		public void iniView(){
			tv_head=(TextView) findViewById(R.id.tv_head);
			webview=(ProgressWebView) findViewById(R.id.bookmarkview);
			lay_nonet=(LinearLayout) findViewById(R.id.lay_nonet);
		}
		
		public void showErrorPage(){
			lay_nonet.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
		}
		public void closeErrorPage(){
			lay_nonet.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
		}
		
		/**
		 * No cache mode means the exam request is fetched from the server on every load. File URL
		 * access is turned off so page script cannot read device files.
		 */
		public void iniWebView(){
			 webview.setWebViewClient(new HelloWebViewClient());
		        WebSettings websetting=webview.getSettings();
		        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		        websetting.setJavaScriptEnabled(true);//设置支持javascript脚本 
		        websetting.setAllowFileAccess(false);  
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		        	websetting.setAllowFileAccessFromFileURLs(false);
		        	websetting.setAllowUniversalAccessFromFileURLs(false);
		        }
		        websetting.setSupportZoom(true); 
		        websetting.setDefaultZoom(ZoomDensity.FAR);
		        websetting.setBuiltInZoomControls(true);
		        webview.setWebViewClient(new HelloWebViewClient()); 
		}

		
		public void onclick(View v){
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_retry:
				checkNet();
				break;
			default:
				break;
			}
		}
		
		private class HelloWebViewClient extends WebViewClient 
		{
		    @Override  
		    public void onReceivedError(WebView view, int errorCode,
		            String description, String failingUrl) {
		            view.stopLoading();  
		            view.clearView();
		        showErrorPage();  
		        super.onReceivedError(view, errorCode, description, failingUrl);  
		    }  
		    
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	Intent intent=new Intent(WebActivity.this,ResultActivity.class);
		    	intent.putExtra("url", url);
		    	startActivityForResult(intent	, 100);
		    	return true;
		    }
		}

}

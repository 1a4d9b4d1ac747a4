/*
 * Shows one web page, whose address comes from the launching Intent's url extra, in a
 * ProgressWebView, with a fallback no-network layout. onCreate reads the address, binds the views,
 * configures the WebView and calls checkNet. checkNet either loads the page or shows lay_nonet,
 * and the retry button calls it again. Links the page follows are handed to another app through
 * ACTION_VIEW instead of loading here, and load errors switch back to the no-network layout.
 */
package com.prinotix.zncp;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
public class ResultActivity extends BasicActivity {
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
			setContentView(R.layout.zncp_result_activity);
			ExitApplication.getInstance().addActivity(this);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			url=getIntent().getStringExtra("url");
			iniView();
			iniWebView();
			// Registered only from JELLY_BEAN_MR1 on, where script can reach only methods
			// annotated @JavascriptInterface.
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
	  * Decides between the error layout and loading url from the connectivity check alone;
	  * closeErrorPage runs first so the WebView is visible while it loads.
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
		 * LOAD_NO_CACHE makes every load fetch from the network. File access is turned off, so the
		 * page cannot read local files.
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
		    /**
		     * Stops and clears the partial page before swapping in the no-network layout, so the
		     * broken content is not left behind it.
		     */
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
		    	Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		    	try {
		    		startActivity(intent);
		    	} catch (ActivityNotFoundException e) {
		    		e.printStackTrace();
		    	}
		    	return true;
		    }
		}

}

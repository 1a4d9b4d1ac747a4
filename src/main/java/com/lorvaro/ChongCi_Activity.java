/*
 * Shows a fixed web page in a WebView and bridges it to native code through a JavaScript object
 * named "android". Its calls post messages to mHandler, which shows or hides the progress dialog
 * or opens WeikeActivity with a video URL. Links on the page's own host over http or https stay in
 * the WebView, and others go to an external viewer. The back key is handed to the page's back()
 * function unless a load error has occurred.
 */
package com.lorvaro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.dravoRix.R;

public class ChongCi_Activity extends Activity{

	/**
	 * Also the base whose host isSiteUrl compares against.
	 */
	private static final String URL = "http://www.tutor.example/new/chongci/index.asp";
	private boolean mIsLoadError = false;
	
	private static final int MSG_SHOW_PROGRESS = 0x1;
	private static final int MSG_DISMISS_PROGRESS = 0x2;
	private static final int MSG_SHOW_VIDEO=0x3;
	
	private ProgressDialog mProgressDialog = null; 
	private SupportScrollEventWebView mWebView;
    /**
     * Created on the main thread, so its messages run there; the JS bridge methods are called on a
     * WebView thread and must not touch the dialog or start activities directly.
     */
    Handler mHandler=new Handler(){
	
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_SHOW_PROGRESS:
				if(!mProgressDialog.isShowing()){
					mProgressDialog.show();
				}
				break;
			case MSG_DISMISS_PROGRESS:
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				break;
			case MSG_SHOW_VIDEO: 
				Intent intent = new Intent();  
				intent.setClass(ChongCi_Activity.this, WeikeActivity.class);
				intent.putExtra("url", (String)msg.obj);
				ChongCi_Activity.this.startActivity(intent);
				break;
			default:
				break;
				
			}
		}

    };
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.k_chong);
		
		initView();
	}

	public void initView(){
		
		mWebView = (SupportScrollEventWebView) findViewById(R.id.kc_webView);
		
		WebSettings websetting = mWebView.getSettings();
		// Every load goes to the network, never to cached copies.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		websetting.setJavaScriptEnabled(true);   
		websetting.setSupportZoom(true);
	    websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);   
	    websetting.setBuiltInZoomControls(true);  //设置支持缩放
	    
		mWebView.loadUrl(URL);
		mWebView.addJavascriptInterface(new JS(), "android");
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient(){
			
		});
		
		// The page callbacks that use the dialog arrive asynchronously after onCreate returns, so
		// creating it after loadUrl still precedes their use.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("请稍后...");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled = false;
		
		// Once a load error occurs the flag stays set for the activity's life, so back then takes
		// the default action instead of calling into a page that may not exist.
		if (keyCode == KeyEvent.KEYCODE_BACK && mIsLoadError != true) {
			mWebView.loadUrl("javascript:back()");
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	/**
	 * Methods reachable from page script as android.exit(), android.progressShow() and so on; all
	 * except exit go through mHandler.
	 */
	class JS {
		public void exit() {
			ChongCi_Activity.this.finish();
		}
		
		public void progressShow(){
			mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		}
		
		public void progressDissmiss(){
			mHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
		}
		public void showVedio(String url){
			
			Message msg = Message.obtain();
			msg.what = MSG_SHOW_VIDEO;
			msg.obj = url;
			mHandler.sendMessage(msg);		
			
		}
		
	}
	private class MyWebViewClient extends WebViewClient {
		/**
		 * Always returns true, so the WebView never navigates by itself; same-site links are
		 * reloaded explicitly and others are handed to the system.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri target = Uri.parse(url);
			if (isSiteUrl(target)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, target));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		private boolean isSiteUrl(Uri target) {
			Uri base = Uri.parse(URL);
			String scheme = target.getScheme();
			return base.getHost() != null
					&& base.getHost().equalsIgnoreCase(target.getHost())
					&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(!mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Disables the page-driven back handling in onKeyDown.
			mIsLoadError = true;
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}

	}

}

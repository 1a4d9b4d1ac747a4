/*
 * Shows the web page at the address passed in the launching Intent under "url", in a WebView with
 * JavaScript and zoom turned on. onCreate starts a check_load thread that sends an HTTP HEAD
 * request to that address and posts MSG_ERROR or MSG_LOAD_OK to a handler that runs on the main
 * thread. The handler then either swaps in the error layout or calls iniWebView to set up and load
 * the page. HelloWebViewClient keeps followed links inside the view, shows a progress dialog while
 * each page loads, and switches to the error layout when a load fails.
 */
package com.lorvaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.dravoRix.R;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageVActivity  extends Activity{
	
	
	SupportScrollEventWebView webview;
	
	private String wei_Url;
	TextView btn_weike;
	private String  image_path;
	//进度框
	ProgressDialog progressDialog;
	/**
	 * Message codes shared by check_load, which sends them, and the handler, which acts on them.
	 */
	private static final int MSG_ERROR = 0;
	private static final int MSG_LOAD_OK = 1;
	Handler handler;
	//自定义的弹出框类
	CustomAlertDialog alertDialog;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jcb_image);
        ExitApplication.getInstance().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持亮屏
        webview = (SupportScrollEventWebView)findViewById(R.id.image_web);
        // The same string is first checked with HEAD by check_load and then loaded by iniWebView.
        image_path = this.getIntent().getStringExtra("url");

        
        // A Handler built without a Looper binds to the creating thread, here the main thread, so
        // handleMessage may change the layout; it must exist before load.start() because run reads
        // this field.
        handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_ERROR:{
					// Replacing the content view takes the WebView off the screen, so the page is
					// never loaded on this path.
					setContentView(R.layout.error);
				};break;
				case MSG_LOAD_OK:{
					iniWebView();
				};break;
				default:
					break;
				}
			}
        };

        // 先检查地址是否可访问，再决定加载网页还是显示错误页
        check_load load = new check_load(image_path);
        // The network request runs on this background thread rather than the main thread; the
        // answer comes back only through the handler.
        load.start();
        
	}
	@SuppressLint("NewApi")
	public void iniWebView(){
	    //设置Web视图  
        webview.setWebViewClient(new HelloWebViewClient ());  
        WebSettings websetting = webview.getSettings();
        
        // LOAD_NO_CACHE makes every load go to the network instead of reusing cached copies.
        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websetting.setPluginState(WebSettings.PluginState.ON);
        //支持js
        websetting.setJavaScriptEnabled(true);
        //支持缩放
        websetting.setSupportZoom(true);
        websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        //设置显示缩放控制
        websetting.setBuiltInZoomControls(true);//关键点
        
        webview.setWebViewClient(new HelloWebViewClient());
        webview.loadUrl(image_path);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	
	//webview客户端做控制
	private class HelloWebViewClient extends WebViewClient {
		
	
		
		 @Override    
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {    
	        // Loading the URL here and returning true keeps followed links in this WebView instead
	        // of passing them to another app.
	        view.loadUrl(url);    
	        // 如果不需要其他对点击链接事件的处理返回true，否则返回false    

	        return  true;    
		 }
		 
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    // A new dialog is created for every page start, including each link followed through
		    // shouldOverrideUrlLoading; the one before it is dismissed first.
		    if (progressDialog != null) {
		        progressDialog.dismiss();
		    }
		    progressDialog = new ProgressDialog(ImageVActivity.this);
		    progressDialog.setMessage("正在拼命加载中");
		    progressDialog.setCancelable(true);
		    progressDialog.show();
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// Closes the dialog opened by onPageStarted for this load.
			progressDialog.dismiss();
			super.onPageFinished(view, url);
		}
		 @Override
			public void onReceivedError(WebView view,int errorCode, String description, String failingUrl) {
		          // Stops the failed load, closes its progress dialog and shows the error layout
		          // in place of the WebView.
		          view.stopLoading();
		          view.clearView();
		          progressDialog.dismiss();
		          setContentView(R.layout.error);
		          super.onReceivedError(view, errorCode, description, failingUrl);
			}
	}
	
	/**
	 * One-shot thread: the url is fixed at construction and run sends exactly one message, either
	 * from the status check or from a catch block.
	 */
	class check_load extends Thread{
    	String url;
    	Message msg = null;
    	
    	check_load(String path){
    		this.url = path;
    	}
		@Override
		public void run() {
			// HEAD asks only for the status line and headers, so the page body is not downloaded
			// twice.
			HttpHead request = new HttpHead(this.url);          
	        HttpClient httpClient = new DefaultHttpClient(); 
			try {
				HttpResponse response = httpClient.execute(request);
				// Only a 404 shows the error layout; every other status loads the page. If the
				// request throws, the error layout is shown too.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND){
					msg = new Message();
					msg.what = MSG_ERROR;
					handler.sendMessage(msg);
				}else{
					msg = new Message();
					msg.what = MSG_LOAD_OK;
					handler.sendMessage(msg);
					}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_ERROR;
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_ERROR;
				handler.sendMessage(msg);
			}
		}
    }
}

/*
 * Shows a book server page in a WebView after first checking that it exists. onCreate reads
 * "path", encodes spaces, and starts check_load, a thread that sends a HEAD request. A 404 or a
 * failed request posts MSG_SHOW_ERROR so the handler swaps in the error layout; any other status
 * posts MSG_LOAD_PAGE so iniWebView configures the view and loads the page. Five buttons run
 * JavaScript in the page, except "xxjd", which first opens JianHuMiMa_dialog and acts on its
 * result. Links clicked in the page open in ImageVActivity, and the back key walks the WebView
 * history before leaving.
 */
package com.prinotix.jcztc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.lorvaro.ImageVActivity;
import com.lorvaro.JianHuMiMa_dialog;
import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.prinotix.sjzx.BasicActivity;
import com.dravoRix.R;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint( { "NewApi", "SetJavaScriptEnabled" ,"ShowToast","HandlerLeak"})
@TargetApi(Build.VERSION_CODES.FROYO)
public class New_WebviewActivity extends  BasicActivity{
	// path comes from the intent; url_path is the same text with spaces replaced by %20, and it is
	// used for both the check and the load.
	String path="";
	String url_path="";
	SupportScrollEventWebView newweb;
	ProgressDialog progressDialog;
	Button btn_zhu;
	Button btn_xiang;
	Button btn_jie;
	Button btn_gong;
	Button btn_zhi;
	//运行异常的处理。
	Handler handler;
	// handler codes: MSG_SHOW_ERROR for a 404 reply or a failed request, MSG_LOAD_PAGE for any
	// other status.
	private final static int MSG_SHOW_ERROR=0;
	private final static int MSG_LOAD_PAGE=1; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_webview);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		// Must run before the replace below, because init is what reads path from the intent.
		init();
		url_path=path.replace(" ", "%20");
		// Created on the main thread, so the messages from check_load do their UI work there.
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_ERROR:
					
					setContentView(R.layout.error);
					break;
				case MSG_LOAD_PAGE:
					iniWebView();
					break;
				default:
					break;
				}
			}
			
		};
		// For path "a b.html" this checks books_url + "a%20b.html".
		new check_load(SystemConfig.books_url+url_path).start();
	}
	class check_load extends Thread{
		Message msg=null;
		String url;
		check_load(String path){
			url=path;
		}
		public void run(){
			// HEAD fetches only the status. If execute throws, MSG_SHOW_ERROR is posted, so the error
			// layout appears.
			HttpHead request=new HttpHead(url);
			HttpClient client=new DefaultHttpClient();
			try {
				HttpResponse resp=client.execute(request);
				// Only exactly 404 leads to the error layout; a 500, for example, still goes on to
				// iniWebView.
				if(resp.getStatusLine().getStatusCode()==404){
					msg=new Message();
					msg.what=MSG_SHOW_ERROR;
					handler.sendMessage(msg);
				}else{
					msg=new Message();
					msg.what=MSG_LOAD_PAGE;
					handler.sendMessage(msg);
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_SHOW_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_SHOW_ERROR);
			}
		}
	}
	
	/**
	 * 控件初始化 部分
	 */
	public void init(){
		ExitApplication.getInstance().addActivity(this);
		path = getIntent().getStringExtra("path");
		newweb=(SupportScrollEventWebView)findViewById(R.id.new_web);
		btn_zhu=(Button)findViewById(R.id.zhubutishi);
		btn_xiang=(Button)findViewById(R.id.xiangxijieda);
		btn_jie=(Button)findViewById(R.id.jiehoufansi);
		btn_gong=(Button)findViewById(R.id.gonggulianxi);
		btn_zhi=(Button)findViewById(R.id.zhishidian);
		
		// Each button carries a type string that onClick passes to the page's btnclick.
		btn_zhu.setOnClickListener(new btn_open("zbts"));
		btn_xiang.setOnClickListener(new btn_open("xxjd"));
		btn_jie.setOnClickListener(new btn_open("jhfs"));
		btn_gong.setOnClickListener(new btn_open("gglx"));
		btn_zhi.setOnClickListener(new btn_open("zsd"));
	}
	/**
	 * 加载网页
	 */
	@SuppressLint("NewApi")
	public void iniWebView(){
		newweb.setWebViewClient(new HelloWebViewClient());
		WebSettings websetting = newweb.getSettings();
		//不使用缓存
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//flash和视频等插件
		websetting.setPluginState(WebSettings.PluginState.ON);
		//js执行
		websetting.setJavaScriptEnabled(true);
		//缩放
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		websetting.setBuiltInZoomControls(true);
		newweb.setWebViewClient(new HelloWebViewClient());
		// On API 17 and later, the page can call nextLast as zbtslast.nextLast(); on older
		// versions no object is added.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			newweb.addJavascriptInterface(new myJavaScript(), "zbtslast");
		}
		// Loads the same URL that check_load tested.
		newweb.loadUrl(SystemConfig.books_url+url_path);
		Log.d("jcztc", "-------"+SystemConfig.books_url+url_path);
	}
	/**
	 * 执行JS的按钮事件
	 */
	
	class btn_open implements View.OnClickListener{
		
		String type;
		
		
		public btn_open(String type) {
			super();
			this.type = type;
		}

		@Override
		public void onClick(View arg0) {
			// "xxjd" opens the dialog with request code 100 instead of calling JavaScript;
			// onActivityResult runs btnclick('xxjd') when the result code is 20.
			if(type.equals("xxjd")){
				Intent intent=new Intent();
				intent.setClass(New_WebviewActivity.this, JianHuMiMa_dialog.class);
				startActivityForResult(intent, 100);  
			}else{
				// "zbts" calls the page's next() and then btnclick('zbts'); the other types call
				// only btnclick.
				if(type.equals("zbts")){
					newweb.loadUrl("javascript:next();");
				}
				newweb.loadUrl("javascript:btnclick('"+type+"')");
			}
		}
	}
	/**
	 * 主步骤最后一步点击下一步的监听
	 */
	class myJavaScript{
		public myJavaScript() {
			
		}
		@JavascriptInterface
		public void nextLast(){
			Toast.makeText(New_WebviewActivity.this, "当前已是最后一步", 2000).show();
		
		}
	}
	/**
	 * 覆写shouldOverrideUrlLoading，链接交给ImageVActivity显示
	 */
	private class HelloWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent=new Intent(New_WebviewActivity.this, ImageVActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A new cancelable dialog for each page start; it is dismissed in onPageFinished or
			// onReceivedError.
			progressDialog=new ProgressDialog( New_WebviewActivity.this);
			progressDialog.setMessage("正在拼命加载中");
			progressDialog.setCancelable(true);
			progressDialog.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressDialog.dismiss();
			
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On an error the load is stopped and the view is blanked before the dialog is closed.
			view.stopLoading();			
			view.clearView();
			progressDialog.dismiss();
			super.onReceivedError(view, errorCode, description, failingUrl); 
		}
		
	}

	/**
	 * 接受提交按钮点击成功的页面，重新加入webview
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Only the result code is checked; any request that returns 20 triggers btnclick('xxjd').
		 if(20==resultCode)
	     {
			 newweb.loadUrl("javascript:btnclick('xxjd')");
		 }
	}
	/**
	 * 设置一个按钮的监听，当用户点击"返回"按钮的时候，返回到上个界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;

		// Back steps through the WebView history; the superclass handles it only once there is no
		// page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&   newweb.canGoBack()) {			
				newweb.goBack();				
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// Empty body, so setTitle calls have no effect on this screen.
	@Override
	public void setTitle(String title) {
	}
	
}

/*
 * Shows a server page in a WebView and lets the page download a document and open it as a Word
 * file. onCreate reads the intent extras, sets up the views and WebView, registers MyJavaScript
 * under the name "webactivity" and creates the handler. It then starts check_load, whose HEAD
 * request picks the outcome: a 404 swaps in the error layout, and anything else runs checkNet to
 * load the page or show the no-network panel. A page call to downLoadDoc asks for confirmation and
 * then runs downFile, which saves the file under ZNCPConfig.bookbus_root and hands it to a viewer.
 */
package com.prinotix.jcztc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.services.UpdateService;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.lorvaro.Util.UIUtil;
import com.prinotix.jcztc.widget.ProgressWebView;
import com.prinotix.sjzx.BasicActivity;
import com.dravoRix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class BookBusWebActivity extends BasicActivity {

	// url is a path relative to SystemConfig.webSiteUrl; title becomes the header text.
	String url,title,docPath;
	private ProgressWebView webview;
	TextView tv_head;
	LinearLayout lay_nonet;
	// Message codes sent by check_load and dispatched by the handler created in onCreate.
	private static final int MSG_SHOW_ERROR = 0;
	private static final int MSG_CHECK_NET = 1;
	Handler handler;
	CustomAlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jcztc_web_activity);

		
		ExitApplication.getInstance().addActivity(this);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Intent intent=getIntent();
		url=intent.getStringExtra("url");
		title=intent.getStringExtra("title");
		docPath=intent.getStringExtra("docPath");
				
		iniView();
		iniWebView();
		tv_head.setText(title);

		// Registered after iniWebView has turned JavaScript on, so page script can call
		// downLoadDoc through the name "webactivity".
		webview.addJavascriptInterface(new MyJavaScript(), "webactivity");
		// Built in onCreate, so it runs its messages on the main thread, where the views can be
		// changed. It must be assigned before check_load starts on the line after this block,
		// because that thread posts to it.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_ERROR:
					setContentView(R.layout.error);
					break;
				case MSG_CHECK_NET:
					checkNet();
					break;
				default:
					break;
				}
			}
			
		};
		//检测链接文件时候的404
		new check_load(SystemConfig.webSiteUrl+url.replace(" ", "%20")).start();
	}
	
	// Does nothing, so setTitle calls never change the header; tv_head gets its text only from the
	// intent title in onCreate.
	@Override
	public void setTitle(String title) {}

	// Canonical paths resolve ".." and symlinks before comparing. The trailing separator keeps a
	// sibling such as /data/bb2 from matching base /data/bb. Example: name "../x" under /data/bb
	// resolves to /data/x, which lacks the prefix "/data/bb/", so this returns false. The base
	// folder itself also returns false.
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	/**
	 * 检查网络
	 */
	public void checkNet(){
		// Only spaces are encoded, the same way as in the check_load address, so the HEAD check
		// and the page load hit the same URL.
		String urlname=url.replace(" ", "%20");
		// Also run by the retry button, so each retry re-tests connectivity before reloading.
		if(!UIUtil.isConnectInternet(BookBusWebActivity.this)){
			showErrorPage();
		}else{
			closeErrorPage();
			webview.loadUrl(SystemConfig.webSiteUrl+urlname);
		}
	}
	
	/**
	 * 初始化控件
	 */
	public void iniView(){
		tv_head=(TextView) findViewById(R.id.tv_head);
		webview=(ProgressWebView) findViewById(R.id.bookmarkview);
		lay_nonet=(LinearLayout) findViewById(R.id.lay_nonet);
	}
	
	/**
	 * 无网络页面显示
	 */
	public void showErrorPage(){
		lay_nonet.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
	}
	
	/**
	 * 无网络页面消失
	 */
	public void closeErrorPage(){
		lay_nonet.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化webview
	 */
	@SuppressLint("NewApi")
	public void iniWebView(){
		//设置网页打开位置
		webview.setWebViewClient(new HelloWebViewClient());	
		//不使用缓存
		WebSettings websetting = webview.getSettings();
        // Always fetch from the network, so the page is never served from a stale cache.
        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//启用插件
		websetting.setPluginState(WebSettings.PluginState.ON);
		//开启JS脚本
		websetting.setJavaScriptEnabled(true);
		//允许文件访问
		websetting.setAllowFileAccess(true);
		//支持缩放，默认缩放比例
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		websetting.setBuiltInZoomControls(true);
		webview.setWebViewClient(new HelloWebViewClient());
	}
	
	/**
	 * 控件的点击事件
	 * @param v
	 */
	public void onclick(View v){
		// Back closes the activity; retry re-runs checkNet, which hides the no-network panel again
		// if the device is online.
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
	
	
	/**
	 * 解决网页内跳转
	 *
	 */
	private class HelloWebViewClient extends WebViewClient{
			//加载失败
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Stops and blanks the failed page, then shows the no-network panel; checkNet restores
			// the WebView when the user retries.
			view.stopLoading();
			view.clearView();
			showErrorPage();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		//网页内跳转
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps every link inside this WebView instead of handing it to another app; returning
			// true tells the WebView the load was handled here.
			view.loadUrl(url);
			return true;
		}
	}
	
	/**
	 * 与h5交互
	 *
	 */
	class MyJavaScript {
		public MyJavaScript() {
		}
	 
		/**
		 * Called from page script on a WebView background thread, so the dialog is built on the UI
		 * thread via runOnUiThread. docname becomes the file name under bookbus_root.
		 */
		@JavascriptInterface
		public void downLoadDoc(final String docUrl,final String docname){
			
			runOnUiThread(new Runnable() {
				public void run() {
					dialog=new CustomAlertDialog(BookBusWebActivity.this);
					dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
					dialog.setCancelable(true);
					dialog.setMessage("是否下载《"+docname+"》该文件？");
					dialog.setOnPositiveButton("是", new View.OnClickListener() {
				
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// A new task is made for each confirmation because an AsyncTask
							// instance can be executed only once.
							new downFile().execute(docUrl,docname);
						}
					});
					dialog.setOnNeutralButton("否", new View.OnClickListener() {
				
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		}
	}
	
	/**
	 * 异步线程下载文件
	 * 
	 *
	 */
	class downFile extends AsyncTask<String, Integer, String>{
		/**
		 * Created in onPreExecute and used by the progress, completion and cancel callbacks.
		 */
		private ProgressDialog pd;
		@Override
		protected String doInBackground(String... params) {
			String docUrl,docname;
			docUrl=params[0];
			docname=params[1];
			try {
				// URLEncoder.encode encodes '/' as %2F and space as '+', and '+' is then turned
				// into %20. Example: "docs/a b.doc" becomes "docs%2Fa%20b.doc".
				docUrl = URLEncoder.encode(docUrl).replace("+", "%20");   
				// 下载文件  
				File target = new File(ZNCPConfig.bookbus_root+docname);
				// Rejects names that resolve outside the book folder, such as "../x.doc". The
				// IOException is caught below and null is returned, so nothing is written or
				// opened.
				if (!isInsideFolder(new File(ZNCPConfig.bookbus_root), target)) {
					throw new IOException("Invalid file name: " + docname);
				}
				URL myURL = new URL(SystemConfig.webSiteUrl+"/"+docUrl);  
				URLConnection conn = myURL.openConnection();  
				conn.connect();  
				InputStream is = conn.getInputStream();  
				// The result is -1 when the server sends no length; onProgressUpdate then shows
				// 0%.
				int fileSize = conn.getContentLength();// 根据响应获取文件大小 
				FileOutputStream bos = new FileOutputStream(target);
				
				byte[] buf = new byte[1024];  
				int downLoadFileSize = 0;  
				// The first update shows an empty bar before any bytes arrive.
				publishProgress(fileSize,downLoadFileSize);
				// Copies in 1 KB chunks until read returns -1, writing only the bytes actually
				// read and reporting the running total after each chunk.
				while (true) {  
				    int numread = is.read(buf);  
				    if (numread == -1) {  
				        break;  
				    }  
				    bos.write(buf, 0, numread);  
				    // 更新进度条显示下载进度  
				    downLoadFileSize+=numread;
				    publishProgress(fileSize,downLoadFileSize);
				}
				// A failure while closing is only logged, so a fully written file is still
				// returned and opened.
				try {
					bos.close();
					is.close();
				} catch (Exception ex) {
					Log.e("tag", "error: " + ex.getMessage(), ex);
				}
				// A non-null path tells onPostExecute to open the file; null means the download
				// failed.
				return ZNCPConfig.bookbus_root+docname;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
			
		}
		
		@Override
		protected void onCancelled() {
			pd.dismiss();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The dialog may already be closed by onProgressUpdate at 100%.
			if(pd.isShowing()){
				pd.dismiss();
			}
			if(result!=null){
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The MIME type is fixed to application/msword whatever the file's real type,
					// so only apps that accept that type are offered.
					Uri uri = Uri.fromFile(new File(result));
					intent.setDataAndType(uri, "application/msword");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					// startActivity throws when no app handles the intent; the user is then
					// offered an office app installer, fetched by UpdateService from the site's
					// androidTools folder.
					dialog=new CustomAlertDialog(BookBusWebActivity.this);
					dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
					dialog.setCancelable(true);
					dialog.setMessage("未安装打开word的相关软件，是否立即下载安装？");
					dialog.setOnPositiveButton("立即下载", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent nintent=new Intent(BookBusWebActivity.this,UpdateService.class);
							nintent.putExtra("appname", "wps office");
							nintent.putExtra("applogo", R.drawable.toolswps);
							nintent.putExtra("url",SystemConfig.webSiteUrl+"/androidTools/cn.wps.moffice.apk");
							startService(nintent);
						}
					});
					dialog.setOnNeutralButton("暂不下载", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user cannot close the bar while the download runs.
			pd=new ProgressDialog(BookBusWebActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在下载");
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			int fileSize=values[0];
			int downSize=values[1];
			// The result is a percentage. Example: fileSize 2048 and downSize 1024 give
			// 1024*100/2048 = 50; an unknown size of -1 gives 0.
			int progress = fileSize > 0 ? downSize * 100/fileSize : 0;
			pd.setMax(100);
			pd.setProgress(progress);
			// Closes the bar as soon as all bytes are counted, before onPostExecute runs.
			if(progress>=100){
				pd.dismiss();
			}
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * 异步线程，检测链接是否返回404
	 */
	class check_load extends Thread {
		/**
		 * Full address built in onCreate from SystemConfig.webSiteUrl and the intent url.
		 */
		String url;
		Message msg = null;

		check_load(String path) {
			url = path;
		}

		@Override
		public void run() {
			// HEAD fetches only the status line. Only a 404 leads to the error layout; every other
			// status, and any request failure, falls through to checkNet, which then decides
			// between loading the page and showing the no-network panel.
			HttpHead request = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			try {
				response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 404) {
					msg = new Message();
					msg.what = MSG_SHOW_ERROR;
					handler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = MSG_CHECK_NET;
					handler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_CHECK_NET);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_CHECK_NET);
			}
		}
	}

}

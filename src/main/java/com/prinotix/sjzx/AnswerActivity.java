/*
 * Shows an answer web page given by the 'title' and 'url' intent extras, and swaps to an offline
 * panel when there is no connection or the page fails. The page's JavaScript can call
 * webactivity.downLoadDoc, which asks the user and then runs downFile. That task calls
 * WebActivity.download off the UI thread, mirrors its progress in a dialog and opens the saved
 * file with an ACTION_VIEW intent. WebActivity starts this screen from its onActivityResult.
 */
package com.prinotix.sjzx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.Util.UIUtil;
import com.prinotix.jcztc.widget.ProgressWebView;
import com.dravoRix.R;

import java.io.File;

public class AnswerActivity extends BasicActivity {

	private ProgressWebView webview;
	TextView tv_head;
	String strTitle;
	String strClass;
	String strYear;
	String strUrl;
	LinearLayout lay_nonet;
	CustomAlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjzx_activity_answer);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();
		strTitle = intent.getStringExtra("title");
		strUrl = intent.getStringExtra("url");
		// iniView must run first: the header, web view and panel fields stay null until it finds
		// them.
		iniView();
		iniWebView();
		tv_head.setText(strTitle + " 答案");
		// Registered before checkNet loads the page, so the page's scripts can reach the object.
		webview.addJavascriptInterface(new MyJavaScript(), "webactivity");
		checkNet();
	}

	/**
	 * Overload required by BasicActivity; it works only after iniView has set tv_head.
	 */
	@Override
	public void setTitle(String title) {
		tv_head.setText(title);
	}

	/**
	 * Also the retry handler: loads strUrl only when UIUtil reports a connection, otherwise shows
	 * the offline panel.
	 */
	public void checkNet(){
		if (!UIUtil.isConnectInternet(this)) {
			showErrorPage();
		} else {
			closeErrorPage();
			webview.loadUrl(strUrl);
		}
	}
	
	public void iniView(){
		tv_head = (TextView) findViewById(R.id.tv_head);
		webview = (ProgressWebView) findViewById(R.id.bookmarkview);
		lay_nonet = (LinearLayout) findViewById(R.id.lay_nonet);
	}
	
	public void showErrorPage() {
		lay_nonet.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
	}

	public void closeErrorPage() {
		lay_nonet.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	public void iniWebView() {
		webview.setWebViewClient(new HelloWebViewClient());
		WebSettings websetting = webview.getSettings();
		// No caching, so every load and retry fetches the page again; JavaScript must stay on for
		// the downLoadDoc bridge.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setJavaScriptEnabled(true);
		websetting.setAllowFileAccess(true);
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		websetting.setBuiltInZoomControls(true);
		// 不跳转到系统浏览器
		webview.setWebViewClient(new HelloWebViewClient());
	}

	public void onclick(View v) {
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

	// 不跳转到默认的浏览器
	private class HelloWebViewClient extends WebViewClient {

		/**
		 * Stops and blanks the failed page and shows the offline panel, so the retry button can
		 * reload through checkNet.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.stopLoading();
			view.clearView();
			showErrorPage();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Loads the tapped link in this same view and returns true, so navigation stays inside the
		 * activity.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	class MyJavaScript {
		public MyJavaScript() {
		}

		/**
		 * WebView calls bridge methods on its own background thread, so the dialog is built on the
		 * UI thread through runOnUiThread.
		 */
		@JavascriptInterface
		public void downLoadDoc(final String docUrl, final String docname) {
			runOnUiThread(new Runnable() {
				public void run() {
					dialog = new CustomAlertDialog(AnswerActivity.this);
					dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
					dialog.setCancelable(true);
					dialog.setMessage("是否下载《" + docname + "》该文件？");
					dialog.setOnPositiveButton("是", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							new downFile().execute(docUrl, docname);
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
	 * Takes the server-side document path and the local file name, and yields the saved path or
	 * null.
	 */
	class downFile extends AsyncTask<String, Integer, String> {

		private ProgressDialog pd;

		@Override
		protected String doInBackground(String... params) {
			// Each Progress callback becomes publishProgress, so onProgressUpdate receives
			// (fileSize, downloaded) on the UI thread.
			return WebActivity.download(params[0], params[1], new WebActivity.Progress() {
				public void publish(int fileSize, int downLoadFileSize) {
					publishProgress(fileSize, downLoadFileSize);
				}
			});
		}

		// 新建任务在执行之前执行UI界面的方法
		@Override
		protected void onPreExecute() {
			// 显示进度条
			pd = new ProgressDialog(AnswerActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在下载");
			pd.show();
			super.onPreExecute();
		}

		// 任务执行完后调用的方法处理UI界面
		@Override
		protected void onPostExecute(String result) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			// A null result means the name was rejected or the download failed; then nothing opens
			// and no message is shown.
			if(result!=null){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.fromFile(new File(result));
				intent.setDataAndType(uri, "application/msword");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					UIUtil.showMsgDialog(AnswerActivity.this, "未安装打开word的相关软件");
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int fileSize = values[0];
			int downLoadFileSize = values[1];
			// Percent of bytes received, e.g. 512 of 2048 gives 25; an unknown size of -1 shows 0.
			int progress = fileSize > 0 ? (downLoadFileSize * 100) / fileSize : 0;
			pd.setMax(100);
			pd.setProgress(progress);
			// The dialog may close here before onPostExecute, which is why that method checks
			// isShowing first.
			if (progress >= 100) {
				pd.dismiss();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			pd.dismiss();
			super.onCancelled();
		}

	}
}

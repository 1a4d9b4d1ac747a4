/*
 * Shows a web page from the 'url' and 'title' intent extras, with an offline panel and retry, and
 * cancels navigation from links inside it. The header button works in one of two modes set by the
 * 'type' extra. Type 0 opens JianHuMiMa_dialog for a result and, on result code 20, opens
 * AnswerActivity with the 'answerurl' extra; other types offer to download the 'file' extra
 * through downFile. The static download and isInsideDir methods do the file transfer for this
 * class and for AnswerActivity.
 */
package com.prinotix.sjzx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.JianHuMiMa_dialog;
import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UIUtil;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.services.UpdateService;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.widget.ProgressWebView;
import com.dravoRix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BasicActivity {

	private ProgressWebView webview;
	TextView tv_head;
	String strTitle;
	String strAnswerUrl;
	String strClass;
	String strYear;
	String strUrl;
	String strFileUrl;
	LinearLayout lay_nonet;
	CustomAlertDialog dialog;
	/**
	 * Captures the activity itself so inner listeners and the task can build dialogs and intents.
	 */
	private Context context = this;
	private int intType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjzx_activity_web);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, which selects the answer mode.
		intType = intent.getIntExtra("type", 0);
		strTitle = intent.getStringExtra("title");
		strUrl = intent.getStringExtra("url");
		strAnswerUrl = intent.getStringExtra("answerurl");
		strFileUrl = intent.getStringExtra("file");
		TextView btn = (TextView)findViewById(R.id.btn_answer);
		iniView();
		iniWebView();
		// Only positive types relabel the button, while onclick takes the download branch for
		// every nonzero type.
		if (intType > 0) {
			btn.setText("下载");
		}
		tv_head.setText(strTitle);
		checkNet();
	}

	/**
	 * Called at start and by the retry button; loads strUrl only when UIUtil reports a connection.
	 */
	public void checkNet() {
		if (!UIUtil.isConnectInternet(this)) {
			showErrorPage();
		} else {
			closeErrorPage();
			webview.loadUrl(strUrl);
		}
	}
	
	@Override
	public void setTitle(String title) {
		tv_head.setText(title);
	}

	public void iniView() {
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
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setJavaScriptEnabled(true);
		websetting.setAllowFileAccess(true);
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		websetting.setBuiltInZoomControls(true);
		// 不跳转到系统浏览器
		webview.setWebViewClient(new HelloWebViewClient());
	}

	/**
	 * 页面跳转返回调用
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("jh", "onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 20:
			Intent intent = new Intent();
			intent.setClass(context, AnswerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", strAnswerUrl);
			bundle.putString("title", strTitle);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_answer:
			// The answer is never opened here; it opens only after the started activity returns
			// result code 20.
			if (intType == 0) {
				Intent intent = new Intent();
				intent.setClass(this, JianHuMiMa_dialog.class);
				startActivityForResult(intent, 100);
			} else {
				dialog = new CustomAlertDialog(context);
				dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
				dialog.setMessage("是否下载此文档？");
				dialog.setCancelable(true);
				dialog.setOnPositiveButton("是", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Saves under the title plus '.doc', e.g. title 'Unit 3' becomes
						// bookbus_root + 'Unit 3.doc'; a title that resolves outside that folder
						// makes download return null.
						new downFile().execute(strFileUrl, strTitle + ".doc");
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
			break;
		default:
			break;
		}
	}

	// 页面内链接一律不跳转
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Stops and blanks the failed page and shows the offline panel; retry reloads through
			// checkNet.
			view.stopLoading();
			view.clearView();
			showErrorPage();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Returning true without loading anything cancels the navigation, whereas AnswerActivity's
		 * client loads the link itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}
	}

	/** Receives the size of the download and how much of it has arrived. */
	interface Progress {
		/**
		 * download calls this once with 0 before the first read and again after every chunk;
		 * fileSize is -1 when the server sends no length.
		 */
		void publish(int fileSize, int downLoadFileSize);
	}

	/**
	 * Downloads webSiteUrl/bookmark/docUrl into the module's folder as docname, reporting progress;
	 * returns the saved file's path, or null when the name leads out of the folder or it fails.
	 * AnswerActivity downloads its document through this too.
	 */
	static String download(String docUrl, String docname, Progress progress) {
		try {
			File docFile = new File(ZNCPConfig.bookbus_root + docname);
			// Checked before any network traffic, so a rejected name never opens a connection or
			// creates a file.
			if (!isInsideDir(new File(ZNCPConfig.bookbus_root), docFile)) {
				return null;
			}
			// docUrl is appended as is, so it must already be a valid path below the site's
			// bookmark folder.
			URL myURL = new URL(SystemConfig.webSiteUrl + "/bookmark/"
					+ docUrl);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			int fileSize = conn.getContentLength();// 根据响应获取文件大小
			File bookDir = new File(ZNCPConfig.bookbus_root);
			// The folder must exist before FileOutputStream opens the file; without it the open
			// throws and download returns null.
			if (!bookDir.exists()) {
				bookDir.mkdirs();
			}
			FileOutputStream bos = new FileOutputStream(docFile);
			// Reads 1024-byte chunks; a 3000-byte body takes three reads and gives published
			// counts 0, 1024, 2048, 3000.
			byte[] buf = new byte[1024];
			int downLoadFileSize = 0;
			progress.publish(fileSize, downLoadFileSize);
			while (true) {
				int numread = is.read(buf);
				if (numread == -1) {
					break;
				}

				bos.write(buf, 0, numread);
				downLoadFileSize += numread;
				progress.publish(fileSize, downLoadFileSize);
			}
			// Close failures are only logged, so the path is still returned.
			try {
				is.close();
				bos.close();
			} catch (Exception ex) {
				Log.e("tag", "error: " + ex.getMessage(), ex);
			}
			return ZNCPConfig.bookbus_root + docname;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Compares canonical paths, which resolve '..' and symbolic links. The separator is appended
	 * so that a sibling such as .../fdw2/x does not pass the prefix test for .../fdw. For example,
	 * docname '../x.doc' resolves beside the folder, and the method returns false.
	 */
	private static boolean isInsideDir(File dir, File file) throws java.io.IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Same flow as AnswerActivity's task, except that a failure to open the file offers to fetch a
	 * viewer app through UpdateService.
	 */
	class downFile extends AsyncTask<String, Integer, String> {

		private ProgressDialog pd;

		@Override
		protected String doInBackground(String... params) {
			// Forwards each Progress callback to publishProgress so the dialog updates on the UI
			// thread.
			return download(params[0], params[1], new Progress() {
				public void publish(int fileSize, int downLoadFileSize) {
					publishProgress(fileSize, downLoadFileSize);
				}
			});
		}

		// 新建任务在执行之前执行UI界面的方法
		@Override
		protected void onPreExecute() {
			// 显示进度条
			pd = new ProgressDialog(WebActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在下载");
			pd.show();
			super.onPreExecute();
		}

		// 任务执行完后调用的方法处理UI界面
		@Override
		protected void onPostExecute(String result) {
			// The dialog may already be closed by onProgressUpdate at 100 percent.
			if (pd.isShowing()) {
				pd.dismiss();
			}
			// Null means the name was rejected or the transfer failed; then nothing happens.
			if (result != null) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(result));
					intent.setDataAndType(uri, "application/msword");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					dialog = new CustomAlertDialog(context);
					dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
					dialog.setMessage("未安装打开word的相关软件，是否立即下载安装？");
					dialog.setCancelable(true);
					dialog.setOnPositiveButton("立即下载", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// UpdateService receives the app name, the logo resource and the
							// download address as extras.
							Intent intent = new Intent(WebActivity.this,
									UpdateService.class);
							intent.putExtra("appname", "wps office");
							intent.putExtra("applogo", R.drawable.toolswps);
							intent.putExtra("url",
									"http://downloads.example/androidTools/cn.wps.moffice.apk");
							startService(intent);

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
		protected void onProgressUpdate(Integer... values) {
			int fileSize = values[0];
			int downLoadFileSize = values[1];
			// Percent received, e.g. 512 of 2048 bytes gives 25; a fileSize of -1 or 0 shows 0.
			int progress = fileSize > 0 ? (downLoadFileSize * 100) / fileSize : 0;
			pd.setMax(100);
			pd.setProgress(progress);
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

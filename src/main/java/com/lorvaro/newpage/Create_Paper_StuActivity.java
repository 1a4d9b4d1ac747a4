/*
 * Builds a student's own practice paper in a WebView from the choices passed in the starting
 * intent: knowledge points, book, subject, question counts per type and difficulty. init must run
 * first, because it looks up the WebView and user that iniWebView and loadUrl use. loadUrl encodes
 * these values into a query on the paper server. HelloWebViewClient keeps server pages inside the
 * view, sends other links out, and shows a blocking progress dialog during loads. Page script
 * calls back through the "fdw" bridge to show native dialogs. Their OK buttons run page functions
 * such as savePaper, and openQuestion opens a question's answer screen.
 */
package com.lorvaro.newpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvaro.NewAnswerActivity;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.dravoRix.R;

import java.net.URLEncoder;

/**
 * 学生自主组，编辑试卷页面   Create_Paper_StuActivity  
 *  
 */
@SuppressLint("SetJavaScriptEnabled")
public class Create_Paper_StuActivity extends Activity {
	SupportScrollEventWebView web_paper;
	String selectKnows;
	String bookId;
	int xuan;
	int tian;
	/**
	 * Filled from the intent in init, replacing this empty default.
	 */
	String mSubject = "";// 科目
	int jie;
	String diff;
	User user;
	ProgressDialog progressDialog;
	CustomAlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_bookpaperedit_activity);
		// 初始化
		init();
		// 初始化页面
		iniWebView();
		// 填充内容
		loadUrl();
	}
	public void init(){
		user=new UserConfig(this).getCurrentUser();
		selectKnows=getIntent().getStringExtra("selectKnows");
		bookId=getIntent().getStringExtra("bookId");
		// Question counts for choice, fill-in and worked-answer questions. Each defaults to 0 when
		// the intent lacks it.
		xuan=getIntent().getIntExtra("xuan", 0);
		tian=getIntent().getIntExtra("tian", 0);
		jie=getIntent().getIntExtra("jie", 0);
		diff=getIntent().getStringExtra("diff");
		mSubject=getIntent().getStringExtra("subject");
		web_paper=(SupportScrollEventWebView) findViewById(R.id.web_paper);
	}
	/**
	 * 初始化webView
	 */
	@SuppressLint("NewApi")
	public void iniWebView(){
		progressDialog = new ProgressDialog(this);
		WebSettings websetting = web_paper.getSettings();
		websetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 支持javascript
		websetting.setJavaScriptEnabled(true);
		// 设置支持缩放
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// 设置此属性，可任意比例缩放
		websetting.setBuiltInZoomControls(true);
		web_paper.setWebViewClient(new HelloWebViewClient());
		// Page script reaches the myJavaScript methods under the name "fdw".
		web_paper.addJavascriptInterface(new myJavaScript(), "fdw");
	}
	/**
	 * 拼接url并且加载
	 */
	public void loadUrl(){
		String subject = URLEncoder.encode(mSubject);
		// For 5 choice, 3 fill-in and 2 worked questions the query ends
		// "...&xuanzeNum=5&tiankongNum=3&jiedaNum=2&paperDiff=...".
		String url = SystemConfig.PAPER_SERVER_URL + "bookOnlineByStudentDIY?" 
				+ "username=" + encodeParam(user.getUserName())
				+ "&accessmode=Android" 
				+ "&knowIds=" + encodeParam(selectKnows)
				+ "&subject=" + subject 
				+ "&bookId=" + encodeParam(bookId)
				+ "&xuanzeNum=" + xuan 
				+ "&tiankongNum=" + tian 
				+ "&jiedaNum=" + jie
				+ "&paperDiff=" + encodeParam(diff);
		System.out.println("url:" + url);
		web_paper.loadUrl(url);
	}

	private static String encodeParam(String value) {
		// A missing value is sent as the literal text "null". Other values are form-encoded, so "a
		// b" becomes "a+b".
		return value == null ? "null" : URLEncoder.encode(value);
	}
	
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true in every case means the WebView never navigates on its own. Server
			// links are loaded here explicitly, and any other link is handed to an outside app by
			// ACTION_VIEW.
			if (url != null && url.startsWith(SystemConfig.PAPER_SERVER_URL)) {
				view.loadUrl(url);
			} else if (url != null) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressDialog.setMessage("正在拼命加载中...");
			// Not cancelable, so the user waits for every page load, including each server link
			// followed in the view.
			progressDialog.setCancelable(false);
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
			// The progress dialog is dismissed here only if still showing, since onPageFinished
			// can also dismiss it.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Blanks the failed page rather than leaving the WebView's error page visible.
			view.clearView();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	// These methods are called by page script, on the WebView's bridge thread, so the dialogs are
	// built and shown on the UI thread. Each dialog replaces the dialog field, and its buttons
	// dismiss whatever that field holds when clicked.
	class myJavaScript {// 本地方法，和js交互
		public myJavaScript() {
		}

		/**
		 *  开始做题的对话框，前端调用
		 * @param content
		 */
		@JavascriptInterface
		public  void startPaperTime(final String content) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog = new CustomAlertDialog(Create_Paper_StuActivity.this);
					dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
					dialog.setMessage(content);
					dialog.setCancelable(false);
					dialog.setOnPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Hands control back to the page, which starts its timer in
							// startPaperTimeCallBack.
							web_paper.loadUrl("javascript:startPaperTimeCallBack();");
						}
					});
					dialog.show();
				}
			});
		}
		
		/**
		 *  提交答案对话框，前端调用
		 * @param content
		 */
		@JavascriptInterface
		public  void alertDialog2(final String content) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Same OK-only dialog as startPaperTime, except OK makes the page save the
					// paper.
					dialog = new CustomAlertDialog(Create_Paper_StuActivity.this);
					dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
					dialog.setMessage(content);
					dialog.setCancelable(false);
					dialog.setOnPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							web_paper.loadUrl("javascript:savePaper();");
						}
					});
					dialog.show();
				}
			});
		}
		
		/**
		 * 提交
		 * 
		 * @param content
		 */
		@JavascriptInterface
		public void submitPaper(final String content) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog = new CustomAlertDialog(Create_Paper_StuActivity.this);
					dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
					dialog.setMessage(content);
					dialog.setCancelable(false);
					dialog.setOnPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							web_paper.loadUrl("javascript:savePaper();");
						}
					});
			
					// Unlike alertDialog2, the user can back out here without saving.
					dialog.setOnNeutralButton("取消", new View.OnClickListener() {
				
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		}
		
		
		@JavascriptInterface
		public void alertDialog(final String content) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Information only: OK closes the dialog and calls nothing on the page.
					dialog = new CustomAlertDialog(Create_Paper_StuActivity.this);
					dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
					dialog.setMessage(content);
					dialog.setCancelable(false);
					dialog.setOnPositiveButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		}
		
		/**
		 * 打开题目详情
		 * 
		 * @param questId
		 * @param subject
		 */
		@JavascriptInterface
		public  void openQuestion(String questId, String subject) {
			// Runs directly on the bridge thread, without runOnUiThread. The extra "subject"
			// carries this activity's mSubject, not the subject argument.
			Intent intent = new Intent(Create_Paper_StuActivity.this,
				 NewAnswerActivity.class);
			intent.putExtra("cmd", "loadDBAnswerHtml");
			intent.putExtra("questId", questId);
			intent.putExtra("subject", mSubject);
			startActivity(intent);
		}
	}
}

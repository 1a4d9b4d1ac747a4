/*
 * Shows a book store page in a WebView with maths, physics and chemistry tabs, and lets the page
 * add books to a local shelf. onCreate sets up the views and WebView, registers MyJavaScript under
 * the name "marketapp", and calls checkNet to load the maths store page. Page script calls
 * isBookDonloaded to test for a saved .book file, and downloadbook to confirm and run downFile.
 * downFile fetches the cover in the background and builds a LocalBook, which onPostExecute
 * serializes with saveBook before broadcasting a "bookshelf" refresh. HelloWebViewClient shows a
 * loading dialog for each page load and closes it when the page finishes or fails.
 */
package com.prinotix.jcztc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.model.LocalBook;
import com.prinotix.jcztc.util.ImageUtil;
import com.prinotix.jcztc.util.NetUtils;
import com.lorvaro.Util.UIUtil;
import com.prinotix.jcztc.widget.ProgressWebView;
import com.prinotix.sjzx.BasicActivity;
import com.dravoRix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

@SuppressLint("SetJavaScriptEnabled")
public class BookMarketActivity extends BasicActivity {

	
	String TAG="BookMarketActivity";
	private ProgressWebView webview;
	TextView tv_head;
	/**
	 * The three subject tabs; onclick highlights the chosen one and clears the other two.
	 */
	LinearLayout lay_nonet,btn_shuxue,btn_wuli,btn_huaxue;
	CustomAlertDialog dialog;
	String path,subject;
	int grade;
	/**
	 * Replaced on every onPageStarted and dismissed in onPageFinished or onReceivedError.
	 */
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jcztc_book_market_activity);

		
		ExitApplication.getInstance().addActivity(this);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		iniView();
		iniWebView();
		
		webview.addJavascriptInterface(new MyJavaScript(), "marketapp");
		
		checkNet();
	}
	
	/**
	 * tv_head is assigned in iniView, so this works only after iniView has run in onCreate.
	 */
	@Override
	public void setTitle(String title) {
		tv_head.setText(title);
	}

	/**
	 * Canonical paths resolve ".." and symlinks; the added separator stops a sibling folder with
	 * the same prefix from passing. A book name containing "../" that leaves the folder returns
	 * false.
	 */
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
		// Always loads the maths page, whichever tab was last highlighted.
		if(!UIUtil.isConnectInternet(BookMarketActivity.this)){
			showErrorPage();
		}else{
			closeErrorPage();
			webview.loadUrl(SystemConfig.books_url+"page/jcztc/bookstore.jsp?kemu=shuxue");
		}
	}
	
	/**
	 * 初始化控件
	 */
	public void iniView(){
		tv_head=(TextView) findViewById(R.id.tv_head);
		webview=(ProgressWebView) findViewById(R.id.bookmarkview);
		lay_nonet=(LinearLayout) findViewById(R.id.lay_nonet);
		btn_shuxue=(LinearLayout) findViewById(R.id.btn_shuxue);
		btn_wuli=(LinearLayout) findViewById(R.id.btn_wuli);
		btn_huaxue=(LinearLayout) findViewById(R.id.btn_huaxue);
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
		        // Always fetch from the network so the store list is current.
		        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		        //开启JS脚本
		        websetting.setJavaScriptEnabled(true);
		        //支持缩放，默认缩放比例
				websetting.setSupportZoom(true);
				websetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
				websetting.setBuiltInZoomControls(true);
				// Lays page content out in one column of the view's width.
				websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				webview.setWebViewClient(new HelloWebViewClient());
	}
	
	
	/**
	 * Called after each add-to-shelf finishes; the body is empty, so that call changes nothing.
	 */
	public void refresh(){
		
	}
	
	
	
	/**
	 * 控件的点击事件
	 * @param v
	 */
	public void onclick(View v){
		// Each tab loads its own kemu page. Example: tapping btn_wuli loads kemu=wuli, gives that
		// tab the white33 colour, and gives the other two an empty drawable to remove their
		// highlight.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_retry:
			checkNet();
			break;
		case R.id.btn_shuxue:
			webview.loadUrl(SystemConfig.books_url+"page/jcztc/bookstore.jsp?kemu=shuxue");
			
			btn_shuxue.setBackgroundColor(getResources().getColor(R.color.white33));
			btn_wuli.setBackgroundDrawable(new BitmapDrawable());
			btn_huaxue.setBackgroundDrawable(new BitmapDrawable());
			break;
		case R.id.btn_wuli:
			webview.loadUrl(SystemConfig.books_url+"page/jcztc/bookstore.jsp?kemu=wuli");
			
			btn_shuxue.setBackgroundDrawable(new BitmapDrawable());
			btn_wuli.setBackgroundColor(getResources().getColor(R.color.white33));
			btn_huaxue.setBackgroundDrawable(new BitmapDrawable());
			
			break;
		case R.id.btn_huaxue:
			webview.loadUrl(SystemConfig.books_url+"page/jcztc/bookstore.jsp?kemu=huaxue");
			
			btn_shuxue.setBackgroundDrawable(new BitmapDrawable());
			btn_wuli.setBackgroundDrawable(new BitmapDrawable());
			btn_huaxue.setBackgroundColor(getResources().getColor(R.color.white33));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Writes the whole LocalBook with Java serialization, replacing any file already at filePath.
	 * Errors are printed and swallowed, so the caller gets no sign of failure.
	 */
	public void saveBook(LocalBook lb, String filePath) {
		try {
			ObjectOutputStream ow = new ObjectOutputStream(
					new FileOutputStream(filePath));
			ow.writeObject(lb);
			ow.flush();
			ow.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 没有权限时的提示框
	 */
	private void showDialogs(String bookname){
		dialog=new CustomAlertDialog(BookMarketActivity.this);
		dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		dialog.setCancelable(true);
		dialog.setMessage("您无权限下载《"+bookname+"》该本书");
		dialog.setOnNeutralButton("返回", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public  String getProperties(String name) {
		UserConfig userConfig=new UserConfig(BookMarketActivity.this);
		String value=userConfig.getString(name);
		return value;
	}
	
	/**
	 * 解决网页内跳转
	 *
	 */
	private class HelloWebViewClient extends WebViewClient{
		//加载失败
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Besides showing the no-network panel, this closes the loading dialog opened in
			// onPageStarted.
			view.stopLoading();
			view.clearView();
			showErrorPage();
			progressDialog.dismiss();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		//网页内跳转
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps every link inside this WebView; returning true marks the load as handled.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Cancelable, so the user can close the loading dialog without stopping the page load.
			progressDialog = new ProgressDialog(BookMarketActivity.this);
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
		
	}
	
	/**
	 * 与h5交互
	 * 
	 * 
	 */
	class MyJavaScript {
		public MyJavaScript() {
		}

		@SuppressLint("ShowToast")
		@JavascriptInterface
		public void downloadbook(final String kemu, final String nianji,  
				String type, final String bookname,
				final String bookimg, final String ind, final String jspath, final String bookhead) {
			// Runs on a WebView background thread, so the dialog is posted to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					dialog = new CustomAlertDialog(BookMarketActivity.this);
					dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
					dialog.setCancelable(true);
					dialog.setMessage("是否下载《" + bookname + "》该图书？");
					dialog.setOnPositiveButton("是", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Argument order matters because doInBackground reads by index: ind
							// ends up at index 6 as lids.
							new downFile().execute(kemu, nianji, bookname, bookimg,
									jspath, bookhead, ind);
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

		/**
		 * Builds the same file name that downFile saves under, so the answer matches a finished
		 * add. Example: kemu "shuxue", nianji "7", bookname "A" checks bookbus_root +
		 * "/shuxue_7_A.book". bookimg, jspath and bookhead are ignored.
		 */
		@JavascriptInterface
		public boolean isBookDonloaded(String kemu,String nianji,String bookname, final String bookimg,
				final String jspath, final String bookhead){
			boolean flag=false;
			String localBookName=kemu+"_"+nianji+"_"+bookname+".book";
			String bookPath = ZNCPConfig.bookbus_root+"/" + localBookName;
			File  file=new File(bookPath);
			flag=file.exists();
			return flag;
		}
	}
	
	/**
	 * 异步线程下载封面并保存图书
	 * 
	 * 
	 */
	class downFile extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;
		/**
		 * Filled in doInBackground and read later on the UI thread: localBook by onPostExecute,
		 * lids by the dialog's OK button.
		 */
		LocalBook localBook;
		String lids;
		@Override
		protected String doInBackground(String... params) {
			String kemu, nianji, bookname, bookimg, jspath, bookhead;
			kemu = params[0];
			nianji = params[1];
			bookname = params[2];
			bookimg = params[3];
			jspath = params[4];
			bookhead = params[5];
			lids = params[6];
			
			localBook = new LocalBook();
			localBook.setKemu(kemu);
			localBook.setNianji(nianji);
			localBook.setBookName(bookname);
			localBook.setHeadtitle(bookhead);
			// The cover is fetched on the background thread and stored in the book as a string, so
			// it is serialized together with the book.
			Bitmap bitmap = NetUtils.getBitmapFromUrl(bookimg);
			localBook.setBookimg(ImageUtil.compressBitMapToString(bitmap));
			String localBookName;
			try {
				
				// Example: kemu "wuli", nianji "8", bookname "B" gives "wuli_8_B.book".
				localBookName =  localBook.getKemu() + "_"
						+ localBook.getNianji() + "_"
						+ localBook.getBookName() + ".book";
				
				// Rejects book names that resolve outside the book folder; the exception is caught
				// below and null is returned, so nothing is saved.
				if (!isInsideFolder(new File(ZNCPConfig.bookbus_root),
						new File(ZNCPConfig.bookbus_root + "/" + localBookName))) {
					throw new IOException("Invalid book name: " + localBookName);
				}
				
				// Only the name is returned; onPostExecute adds the folder again to get the full
				// path.
				return localBookName;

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
			// Saving runs on the UI thread. The broadcast and refresh below still run when result
			// is null.
			if (result != null) {
					saveBook(localBook, ZNCPConfig.bookbus_root + "/" + result);
			}
			Intent mIntent = new Intent("bookshelf");
			mIntent.putExtra("action", "refrash");
			sendBroadcast(mIntent);
			refresh();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The success dialog is shown here, before doInBackground runs. Its OK button calls
			// the page function aa with lids, the ind argument given by downloadbook.
			dialog = new CustomAlertDialog(BookMarketActivity.this);
			dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
			dialog.setCancelable(true);
			dialog.setMessage("添加到书架成功！");
			dialog.setOnPositiveButton("确定",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							webview.loadUrl("javascript:aa('"+lids+"')");
						}
					});
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
}

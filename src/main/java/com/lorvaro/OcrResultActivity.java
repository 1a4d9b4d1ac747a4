/*
 * Shows a captured image, uploads it for text recognition on a background thread, and renders the
 * HTML page that comes back in a WebView. onCreate builds the views and a main-thread Handler,
 * then starts SearchTask. The task posts MSG_LOADING, then either MSG_RESULT or MSG_FAILED. The
 * Handler turns these messages into progress dialog, WebView and error dialog changes. The task
 * and the Handler share the progress dialog pd, the Timer and the image path. Buttons return to
 * the camera, open manual question submission, or repeat the search with a larger result count.
 */
package com.lorvaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvaro.Util.Base64;
import com.lorvaro.Util.UIUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.camera.MyCamerasActivity;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.ElasticInterpolator;
import com.lorvaro.wedgit.Panel;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.dravoRix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * ocr搜索页面
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "HandlerLeak" })
public class OcrResultActivity extends Activity implements Panel.OnPanelListener {
	Button reset;
	TextView btn_notFound, btn_playpic;
	ProgressDialog prodialog;
	String status;
	Handler handler;
	String ocrResult;
	private Panel topPanel;
	CustomAlertDialog alertDialog;
	public String imagePath;
	public String questPath;
	String image_content;
	Panel panel;
	LinearLayout line;
	ImageView ocr_imageview;
	LinearLayout lay_more, ocr_errid;
	ScrollView scro;
	SupportScrollEventWebView web_search;
	TextView text_ocrResult;
	// Cancelled in the handler's failure, result and timeout branches, in the error dialog's OK
	// button and in onDestroy.
	Timer timer = new Timer();
	// Message codes that SearchTask and the timer task post to the handler; they only need to be
	// distinct from each other.
	final static private int MSG_TIMEOUT = 1;
	final static private int MSG_FAILED = 4;
	final static private int MSG_LOADING = 5;
	final static private int MSG_RESULT = 6;
	// Created only when the handler processes MSG_LOADING; the other branches dismiss it and rely
	// on MSG_LOADING having been handled first.
	private ProgressDialog pd;
	UserConfig userConfig;
	User user;
	public static final int EDITDIALOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocrresultactivity);
		this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		userConfig = new UserConfig(OcrResultActivity.this);
		user = userConfig.getCurrentUser();
		initView();

		// The path comes from the launching intent; SearchTask decodes the same file again for the
		// upload.
		imagePath = getIntent().getStringExtra("imagePath");
		Bitmap bit = BitmapFactory.decodeFile(imagePath);
		ocr_imageview.setImageBitmap(bit);
		// Created on the main thread before the task starts, because SearchTask.run uses it
		// immediately; every UI change happens here, not on the worker thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_FAILED:
					pd.dismiss();
					timer.cancel();
					showMessageDialog("搜索失败,请您重新发送");
					break;
				case MSG_RESULT:
					pd.dismiss();
					timer.cancel();
					// Relative links and scripts in the returned HTML resolve against the fixed
					// server base URL given here.
					web_search.loadDataWithBaseURL(
							"http://search.example:9096/OCR-Search",
				       msg.obj.toString(), "text/html", "utf-8", "");
					scro.setVisibility(View.VISIBLE);
					break;
				case MSG_LOADING:
					pd = new ProgressDialog(OcrResultActivity.this);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage("正在努力识别中....");
					pd.setCancelable(false);// 设置进度条是否可以按退回键取消
					pd.show();
					pd.setOnKeyListener(onKeyListener);
					break;
				// On timeout the retake button is shown and the result area hidden before the
				// message dialog appears.
				case MSG_TIMEOUT:
					pd.dismiss();
					timer.cancel();
					btn_playpic.setVisibility(View.VISIBLE);
					scro.setVisibility(View.GONE);
					showMessageDialog("搜索超时，请您重新发送");
					break;
				}

			}
		};
		// The first search asks for 5 results through the num parameter; the load-more click
		// repeats it with 10.
		SearchTask search = new SearchTask("1", "search", "5");
		search.start();
	}

	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Back pressed on the progress dialog dismisses it; returning false leaves the key
			// event unconsumed.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				dismissDialog();
			}
			return false;
		}
	};

	public void dismissDialog() {
		// Does nothing once the activity is finishing, so no dialog is touched during teardown.
		if (isFinishing()) {
			return;
		}

		if (null != pd && pd.isShowing()) {
			pd.dismiss();
		}
	}

	@SuppressLint("NewApi")
	private void initView() {
		scro = (ScrollView) findViewById(R.id.scro_view);
		web_search = (SupportScrollEventWebView) findViewById(R.id.web_search);
		lay_more = (LinearLayout) findViewById(R.id.lay_more);
		line = (LinearLayout) findViewById(R.id.error_show);
		ocr_errid = (LinearLayout) findViewById(R.id.ocr_errid);
		reset = (Button) findViewById(R.id.btn_reset);
		reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				check_openCamera();
			}

		});
		// Both fields refer to the same Panel, which starts opened with animation and uses the
		// elastic interpolator.
		this.topPanel = this.panel = ((Panel) findViewById(R.id.topPanel));
		this.panel.setOnPanelListener(this);
		this.panel.setInterpolator(new ElasticInterpolator(1, 1.0F, 0.3F));
		this.panel.setOpen(true, true);
		btn_notFound = (TextView) findViewById(R.id.btn_notFound);
		btn_notFound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A camera permission of 0 or a user type of 3 blocks manual submission; otherwise
				// the image path is handed to SendToAnswerActivity.
				if (user.getCamera() == 0 || user.getUser_type() == 3) {
					UIUtil.showMsgDialog(OcrResultActivity.this, "您的账号暂时无此功能权限！");
				} else {
					Intent intent = new Intent(OcrResultActivity.this,
							SendToAnswerActivity.class);
					intent.putExtra("imagePath", imagePath);
					startActivity(intent);
				}
			}
		});
		btn_playpic = (TextView) findViewById(R.id.btn_playpic);
		btn_playpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				check_openCamera();
			}
		});
		text_ocrResult = (TextView) findViewById(R.id.text_ocrResult);
		ocr_imageview = (ImageView) findViewById(R.id.ocr_imageview);
		web_search.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = web_search.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// Page scripts can call AndroidBridge methods through the name android.
		web_search.addJavascriptInterface(new AndroidBridge(), "android");
		web_search.setWebChromeClient(new WebChromeClient() {
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants geolocation to the requesting origin without retaining the choice.
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			public void onProgressChanged(WebView view, int newProgress) {
				// WebView progress runs 0 to 100 while the window progress feature uses 0 to
				// 10000, so 50 becomes 5000.
				OcrResultActivity.this.getWindow().setFeatureInt(
						Window.FEATURE_PROGRESS, newProgress * 100);
				super.onProgressChanged(view, newProgress);
			}

			public void onReceivedTitle(WebView view, String title) {
				OcrResultActivity.this.setTitle(title);
				super.onReceivedTitle(view, title);
			}
		});
	}

	/**
	 * JavaScript与Java交互,传递参数
	 */
	private class AndroidBridge {

		/**
		 * Called from page script with a file name and a question type; it opens NewAnswerActivity
		 * in soundAnswer mode with source 3.
		 */
		public void openQuest(String fileName, String questTyle) {
			Intent intent = new Intent(OcrResultActivity.this,
					NewAnswerActivity.class);
			intent.putExtra("cmd", "soundAnswer");
			intent.putExtra("fileName", fileName);
			intent.putExtra("questTyle", questTyle);
			intent.putExtra("source", "3");
			startActivity(intent);
		}

	}

	public void check_openCamera() {
		// Unless the camera is configured off with NO, the camera reopens in captureAndOcr mode
		// and clears the activities above it; this activity finishes either way.
		if (!SystemConfig.open_camera.equals("NO")) {
			Intent intent = new Intent(OcrResultActivity.this,
					MyCamerasActivity.class);
			intent.putExtra("type", "captureAndOcr");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	// Click handler dispatched by view id; the load-more row hides itself and runs a new search
	// for 10 results.
	public void onclick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.lay_more:
			lay_more.setVisibility(View.GONE);
			SearchTask search = new SearchTask("1", "search", "10");
			search.start();
			break;

		}

	}

	class SearchTask extends Thread {
		String key;
		String stype;
		String number;
		String action;
		Message msg = null;

		public SearchTask(String stype, String action, String num) {
			this.action = action;
			this.stype = stype;
			this.number = num;
		}

		public void run() {
			// MSG_LOADING is posted first so that pd exists before a result or failure branch
			// dismisses it; messages sent from this thread reach the handler in order.
			msg = new Message();
			msg.what = MSG_LOADING;
			handler.sendMessage(msg);
			try {
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("stype", stype));
				param.add(new BasicNameValuePair("num", number));
				// The image is decoded again and encoded with the project's Base64 helper into the
				// key parameter.
				param.add(new BasicNameValuePair("key", Base64
						.bitMapToString(BitmapFactory
								.decodeFile(imagePath))));
				param.add(new BasicNameValuePair("sbj", "11111"));
				param.add(new BasicNameValuePair("checkErr ", "1"));
				String result = HttpJson.getJsonStr(SystemConfig.ocrServer,
						action, param);
				// A null reply and any thrown exception both end as MSG_FAILED; a non-null reply
				// is passed as the page HTML in msg.obj.
				if (result != null) {
					msg = new Message();
					msg.what = MSG_RESULT;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = MSG_FAILED;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_FAILED;
				handler.sendMessage(msg);
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the result page: any open progress dialog is closed, and HallActivity is
		// brought forward with the activities above it cleared.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != pd && pd.isShowing()) {
				dismissDialog();
			}
			Intent intent = new Intent(OcrResultActivity.this, HallActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	public void showMessageDialog(String message) {
		// No dialog is built once the activity is finishing. The dialog cannot be cancelled, and
		// its OK button cancels the timer and finishes this activity, so each failure or timeout
		// message ends the page.
		if (isFinishing()) {
			return;
		}
		alertDialog = new CustomAlertDialog(OcrResultActivity.this);
		alertDialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setOnPositiveButton("确定", new View.OnClickListener() {
			public void onClick(View v) {
				timer.cancel();
				alertDialog.dismiss();
				finish();
			}
		});

		alertDialog.show();

	}

	// Reads a stored string through a new UserConfig on each call.
	public String getProperties(String str) {
		UserConfig uc = new UserConfig(OcrResultActivity.this);
		return uc.getString(str);
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	// When run, posts MSG_TIMEOUT to the handler's timeout branch.
	TimerTask task = new TimerTask() {
		public void run() {
			Message msg = new Message();
			msg.what = MSG_TIMEOUT;
			msg.obj = "服务器访问超时,请稍后再试";
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onPanelClosed(Panel panel) {

	}

	@Override
	public void onPanelOpened(Panel panel) {

	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps any pending timeout task from posting once the activity is gone.
		this.timer.cancel();
		super.onDestroy();
	}

}

/*
 * Shows a question's answer page in a WebView and links the page's scripts to native features:
 * reading text aloud, sending error feedback, switching answer sections and looking up a
 * micro-lesson video. onCreate sets up the speech synthesizer first. It then builds the page URL
 * from the launch intent's cmd and loads it, or shows a network dialog when offline. Page scripts
 * call back through myJavaScript; a video lookup runs on a check_load thread, which posts its
 * result to the main-thread handler. The speech on/off choice is shared through SystemConfig.open
 * and stored per user in the User table. Speech stops on pause, and the synthesizer is released on
 * destroy.
 */
package com.lorvaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ApkInstaller;
import com.lorvaro.Util.Base64;
import com.lorvaro.Util.Db;
import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.StringCRCTransform;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.dravoRix.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "ResourceAsColor", "ShowToast", "SetJavaScriptEnabled" })
public class NewAnswerActivity extends Activity {
	String TAG = "NewAnswerActivity";
	private static final int MSG_VIDEO_MISSING = 11;
	private static final int MSG_VIDEO_FOUND = 12;
	SupportScrollEventWebView list_web;
	User user;
	// id identifies the answer: it is sent as answer_id with feedback, and for loadDBAnswerHtml it
	// is set to questId. questTyle can be replaced at any time by the page through
	// InputQuestStyle, which changes how link clicks are handled.
	String URLPATH, cmd, id = null, questTyle = "", source, fileName, questId, weike_Url;
	ProgressDialog progressDialog;
	String sdcard = Environment.getExternalStorageDirectory().getPath();
	// Base64 images from knowledge-point links are written into this folder as zsdtemp.png, so
	// each new one overwrites the last.
	String imageTempPath = sdcard + "/fdw/math/temp/";
	Button btn_zhi, btn_xiang, btn_zhu, btn_gong, btn_jie, btn_send;
	ImageButton ans_speking;
	Handler handler;
	Db db;
	CustomAlertDialog customDialog;
	ApkInstaller mInstaller;
	private SpeechSynthesizer mTts;
	private SharedPreferences mSharedPreferences;
	// Voice name that setParam passes to the synthesizer before each utterance.
	private String voicer = "xiaoyan";
	private int mPercentForBuffering = 0;
	private int mPercentForPlaying = 0;
	// Mirrors the speaker button state: true means speech is on. init sets it from the stored
	// value and the button toggles it.
	boolean open_or_close = false;

	// Order matters here: the synthesizer must exist before init and the page load. The handler is
	// created on the main thread, so check_load's worker thread can post results that open an
	// activity or show a toast safely.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init_ifly();
		init();
		iniWebView();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// msg.obj carries the video URL that check_load probed; WeikeActivity receives it
				// as the "url" extra.
				case MSG_VIDEO_FOUND:
					Intent i = new Intent(NewAnswerActivity.this,
							WeikeActivity.class);
					i.putExtra("url", msg.obj.toString());
					startActivity(i);
					break;
				case MSG_VIDEO_MISSING:
					Toast.makeText(NewAnswerActivity.this, "微课正在制作中", Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		};
	}

	// Creates the synthesizer and reads speech settings from the app-private preferences named
	// after the package. ApkInstaller is the fallback that ifly_play uses when the speech service
	// is not installed.
	public void init_ifly() {
		mTts = SpeechSynthesizer.createSynthesizer(NewAnswerActivity.this,
				mTtsInitListener);
		mSharedPreferences = getSharedPreferences(
				getPackageName(), Activity.MODE_PRIVATE);
		mInstaller = new ApkInstaller(NewAnswerActivity.this);
	}

	// Loads the current user and the stored speech switch, binds the views, and builds URLPATH
	// from the intent extras according to cmd.
	public void init() {
		user = new UserConfig(this).getCurrentUser();
		db = new Db(this);
		// Db.select returns the user's stored speech flag as a string. Any value other than "NO"
		// starts with the speaker shown on.
		SystemConfig.open = db
				.select("select * from User where user_name = '"
						+ user.getUserName() + "'", null);
		ExitApplication.getInstance().addActivity(this);
		progressDialog = new ProgressDialog(this);
		list_web = (SupportScrollEventWebView) findViewById(R.id.list_web);
		btn_zhu = (Button) findViewById(R.id.zhubutishi_button);
		btn_xiang = (Button) findViewById(R.id.xiangxijieda_button);
		btn_jie = (Button) findViewById(R.id.jiehoufansi_button);
		btn_gong = (Button) findViewById(R.id.gonggulianxi_button);
		btn_zhi = (Button) findViewById(R.id.xiangguanzhishidain_button);
		ans_speking = (ImageButton) findViewById(R.id.ans_speking);
		if (SystemConfig.open.equals("NO")) {
			ans_speking.setImageDrawable(getResources().getDrawable(
					R.drawable.stop_speking));
			open_or_close = false;
		} else {
			ans_speking.setImageDrawable(getResources().getDrawable(
					R.drawable.speking));
			open_or_close = true;
		}
		// Each tap flips the state, saves 'OFF' or 'ON' for this user, and sets the shared flag to
		// "NO" or "YES". Turning speech off also stops any utterance in progress.
		ans_speking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sql;
				if (open_or_close) {
					ans_speking.setImageDrawable(getResources().getDrawable(
							R.drawable.stop_speking));
					sql = "update User set open = 'OFF' where user_name='"
							+ user.getUserName() + "'";
					db.exec(sql);
					open_or_close = false;
					SystemConfig.open = "NO";
					mTts.stopSpeaking();
				} else {
					ans_speking.setImageDrawable(getResources().getDrawable(
							R.drawable.speking));
					sql = "update User set open = 'ON' where user_name='"
							+ user.getUserName() + "'";
					db.exec(sql);
					open_or_close = true;
					SystemConfig.open = "YES";
				}
			}
		});
		btn_send = (Button) findViewById(R.id.img_btn);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBuilder();
			}
		});
		cmd = getIntent().getStringExtra("cmd");
		questTyle = getIntent().getStringExtra("questTyle");
		source = getIntent().getStringExtra("source");
		id = getIntent().getStringExtra("id");
		// Each cmd builds a different URL. soundAnswer hides the feedback button and queries by
		// the recorded fileName. loadDBAnswerHtml hides the speaker button and uses the paper
		// server. If cmd matches none of these, URLPATH stays null.
		if (cmd.equals("soundAnswer")) {
			btn_send.setVisibility(View.GONE);
			fileName = getIntent().getStringExtra("fileName");
			URLPATH = SystemConfig.WEB_SERVER_URL
					+ "lftAnswer/searchNewAnswerBySid?sid=" + fileName
					+ "&userName=" + user.getUserName() + "&questStyle="
					+ questTyle + "&source=" + source
					+ "&accessmode=AndroidSound&productType=1&clientType=2";
		}
		if (cmd.equals("userAnswer")) {
			URLPATH = SystemConfig.WEB_SERVER_URL
					+ "loadAnswerHtmlBySID?id=" + id
					+ "&accessmode=AndroidSound";
		}
		if (cmd.equals("loadDBAnswerHtml")) {
			ans_speking.setVisibility(View.GONE);
			id = questId = getIntent().getStringExtra("questId");
			String subject = getIntent().getStringExtra("subject");
			URLPATH = SystemConfig.PAPER_SERVER_URL
					+ "loadDBAnswerHtml?questId=" + questId + "&subject="
					+ subject;
		}
		Log.d(TAG, URLPATH);
	}

	// Configures the WebView to skip the cache, run JavaScript and allow zoom, then loads URLPATH
	// or shows the offline layout and the settings dialog.
	@SuppressLint("NewApi")
	public void iniWebView() {
		list_web.setWebViewClient(new HelloWebViewClient());
		WebSettings websetting = list_web.getSettings();
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setJavaScriptEnabled(true);
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		websetting.setBuiltInZoomControls(true);
		list_web.setWebViewClient(new HelloWebViewClient());
		// The same bridge methods are exposed under two script names, so page code can call them
		// as zbtslast.x(...) or external.x(...).
		list_web.addJavascriptInterface(new myJavaScript(), "zbtslast");
		list_web.addJavascriptInterface(new myJavaScript(), "external");
		if (!isConnectInternet()) {
			setContentView(R.layout.error);
			configWifi();
		} else {
			list_web.loadUrl(URLPATH);
		}
	}

	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// No active network counts as offline; otherwise the result depends on whether the active
		// network reports itself available.
		return networkInfo != null ? networkInfo.isAvailable() : false;
	}

	// Non-cancelable dialog; both buttons close this activity. The positive button also opens the
	// system Wi‑Fi settings.
	public void configWifi() {
		customDialog = new CustomAlertDialog(NewAnswerActivity.this);
		customDialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		customDialog.setMessage("没有可用的网络，是否设置网络？");
		customDialog.setCancelable(false);
		customDialog.setOnPositiveButton("设置", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				finish();
				// Above SDK level 10 the standard Wi‑Fi settings action is used; older systems get
				// an explicit component in the Settings app.
				if (Build.VERSION.SDK_INT > 10) {
					startActivityForResult(new Intent(
							Settings.ACTION_WIFI_SETTINGS), 0);
				} else {
					startActivityForResult(new Intent()
							.setComponent(
									new ComponentName("com.android.settings",
											"com.android.settings.WirelessSettings"))
							.setAction(Intent.ACTION_VIEW), 0);
				}
			}
		});
		customDialog.setOnNeutralButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				finish();
			}
		});
		customDialog.show();
	}

	// Feedback dialog: three check boxes and a free-text field are merged into one comment and
	// sent in the background.
	public void showBuilder() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.send_answer, null);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				NewAnswerActivity.this);
		builder.setTitle("纠错反馈");
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@SuppressLint("ShowToast")
					public void onClick(DialogInterface dialog, int which) {
						EditText context = (EditText) view
								.findViewById(R.id.edit_one);
						CheckBox checkOne = (CheckBox) view
								.findViewById(R.id.check_one);
						CheckBox checkTwo = (CheckBox) view
								.findViewById(R.id.check_tow);
						CheckBox checkThree = (CheckBox) view
								.findViewById(R.id.check_three);
						// Each chosen item adds its phrase followed by a comma. For example, boxes
						// one and three plus the text "abc" give "phrase1,phrase3,abc,".
						StringBuffer sb = new StringBuffer();
						if (checkOne.isChecked()) {
							sb.append("答案中存在错别字,");
						}
						if (checkTwo.isChecked()) {
							sb.append("答案提示太简单,");
						}
						if (checkThree.isChecked()) {
							sb.append("解答内容出错,");
						}
						if (!context.getText().toString().equals("")) {
							sb.append(context.getText().toString() + ",");
						}
						// When offline, nothing is sent; the settings dialog replaces the
						// submission.
						if (!isConnectInternet()) {
							configWifi();
						} else {
							// An empty selection is rejected with a notice. Otherwise the thanks
							// toast appears at once and does not wait for the server reply.
							if (checkOne.isChecked() || checkTwo.isChecked()
									|| checkThree.isChecked()
									|| !context.getText().toString().equals("")) {
								saveIdeaThread saveThread = new saveIdeaThread();
								saveThread.setContent(sb.toString());
								saveThread.start();
								Toast.makeText(NewAnswerActivity.this,
										"谢谢您的意见，我们将会尽快处理！", 2000).show();
							} else {
								Toast.makeText(NewAnswerActivity.this,
										"您未提出任何意见", 2000).show();
							}
						}
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	// Background sender for feedback; setContent must be called before start, or the comment is
	// sent as null.
	class saveIdeaThread extends Thread {
		private String content;

		public void setContent(String content) {
			this.content = content;
		}

		@Override
		public void run() {
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userName", user.getUserName()));
				nvps.add(new BasicNameValuePair("answer_id", id));
				nvps.add(new BasicNameValuePair("context", content));
				// Posts userName, answer_id and context to the saveIdea endpoint. Any failure is
				// only printed, so the user is never told.
				HttpJson.getJson("saveIdea", nvps);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Builds the video URL from the subject's folder plus the CRC-based file name of the knowledge
	// point, then checks it on a worker thread. Example: subject "200" gives weikeUrl + "MATH/" +
	// crc + ".mp4".
	public void Check_Weike(String know, String subject) {
		String weikeUrl = SystemConfig.weikeUrl;
		try {
			// Each subject can be given as a display name, a numeric code or a code word. An
			// unmatched subject adds no folder, so the file name follows weikeUrl directly.
			if (subject.equals("初中数学") || subject.equals("200")
					|| subject.equals("CZSHUXUE")) {
				weikeUrl += "MATH/";
			} else if (subject.equals("初中化学") || subject.equals("202")
					|| subject.equals("CZHUAXUE")) {
				weikeUrl += "CHEMISTRY/";
			} else if (subject.equals("初中物理") || subject.equals("201")
					|| subject.equals("CZWULI")) {
				weikeUrl += "PHYSICS/";
			} else if (subject.equals("小学数学") || subject.equals("100")
					|| subject.equals("XXSHUXUE")) {
				weikeUrl += "math-prim/";
			} else if (subject.equals("小学奥数") || subject.equals("110")) {
				weikeUrl += "math-olym/";
			}
			weikeUrl += StringCRCTransform.getCRCfilename(know) + ".mp4";
			check_load check = new check_load(weikeUrl);
			check.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Handles link clicks in the answer page and shows a progress dialog while pages load.
	private class HelloWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// For userAnswer the default handling applies, so the WebView follows links itself.
			if (cmd.equals("userAnswer")) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			// For "newdb" questions, every clicked URL is passed to ImageVActivity instead of
			// being loaded.
			if ("newdb".equals(questTyle)) {
				Intent intent = new Intent(NewAnswerActivity.this,
						ImageVActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}
			try {
				// Otherwise the link is treated as a GIF data URI. Removing the prefix leaves the
				// Base64 payload, which is saved as an image and opened in
				// XiangGuanZhiShidianActivity.
				String str_base64 = (url.replace("data:image/gif;base64,", ""));
				// replace never returns null, so the real test is the literal text "null", which
				// the page sends when no content exists.
				if (str_base64 != null && !str_base64.equals("null")) {
					File path = new File(imageTempPath);
					if (!path.exists()) {
						path.mkdirs();
					}
					Base64.StringToImage(str_base64, imageTempPath, "zsdtemp");
					Intent baseB64 = new Intent(NewAnswerActivity.this,
							XiangGuanZhiShidianActivity.class);
					baseB64.putExtra("source", "sd");
					baseB64.putExtra("path", imageTempPath + "/" + "zsdtemp"
							+ ".png");
					startActivity(baseB64);
				} else {
					Toast.makeText(NewAnswerActivity.this, "暂无该知识点相关内容",
							2000).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning true keeps the WebView from navigating to the clicked link itself.
			return true;
		}

		/**
		 * Hides the progress dialog and blanks the view so a failed load leaves no partial page.
		 */
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			progressDialog.dismiss();
			view.stopLoading();
			view.clearView();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * The loading dialog is cancelable, so the user can dismiss it without waiting for
		 * onPageFinished.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressDialog.setMessage("正在拼命加载中...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			progressDialog.dismiss();
			super.onPageFinished(view, url);
		}
	}

	// Bridge object whose public methods page scripts call directly.
	class myJavaScript {
		public myJavaScript() {
		}

		/**
		 * Empty text is ignored, and so is any text while the shared speech flag is "NO". This
		 * keeps page-driven speech in line with the speaker button.
		 */
		public void Get_ifly_str(String ifly_text) {
			if (ifly_text.equals("") || SystemConfig.open.equals("NO")) {
				return;
			}
			ifly_play(ifly_text);
		}

		public void nextLast() {
			Toast.makeText(NewAnswerActivity.this, "当前已是最后一步", 2000).show();
		}

		/**
		 * Lets the page change questTyle after loading, which changes later link handling in
		 * HelloWebViewClient.
		 */
		public void InputQuestStyle(String QuestStyle) {
			questTyle = QuestStyle;
		}

		public void openWeiKe(String zsdname, String kemu) {
			Check_Weike(zsdname, kemu);
		}
	}

	// Speaks only when the speech service is installed, reapplying settings each time so
	// preference changes take effect. Otherwise it starts the installer and drops the text.
	public void ifly_play(String str) {
		if (SpeechUtility.getUtility().checkServiceInstalled()) {
			setParam();
			mTts.startSpeaking(str, mTtsListener);
		} else {
			mInstaller.install();
		}
	}

	public void stop_ifly() {
		mTts.stopSpeaking();
	}

	// Dispatches toolbar and section buttons by view id. Back steps through web history before
	// closing the activity.
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (list_web.canGoBack())
				list_web.goBack();
			else {
				finish();
			}
			break;
		// Only this section keeps current speech playing; the other sections stop it before
		// switching.
		case R.id.zhubutishi_button:
			onclickdown("zbts", "逐步提示");
			break;
		case R.id.xiangxijieda_button:
			onclickdown("xxjd", "详细解答");
			stop_ifly();
			break;
		case R.id.jiehoufansi_button:
			onclickdown("jhfs", "解后反思");
			stop_ifly();
			break;
		case R.id.gonggulianxi_button:
			onclickdown("gglx", "巩固练习");
			stop_ifly();
			break;
		case R.id.xiangguanzhishidain_button:
			onclickdown("zsd", "知识点");
			stop_ifly();
			break;
		}
	}

	// Switches sections by running page functions. The title TextView is updated to the chosen
	// section name.
	public void onclickdown(String type, String title) {
		if (!type.equals("xxjd")) {
			// zbts first advances the page with next() and then shows the section through
			// btnclick.
			if (type.equals("zbts"))
				list_web.loadUrl("javascript:next();");
			list_web.loadUrl("javascript:btnclick('" + type + "')");
			((TextView) findViewById(R.id.text_title)).setText(title);
		} else {
			// For xxjd, an empty getJhmm value shows the section at once. Otherwise
			// JianHuMiMa_dialog must first return result code 20.
			if (user.getJhmm().equals("")) {
				((TextView) findViewById(R.id.text_title)).setText("详细解答");
				list_web.loadUrl("javascript:btnclick('xxjd')");
			} else {
				Intent intent = new Intent();
				intent.setClass(NewAnswerActivity.this,
						JianHuMiMa_dialog.class);
				startActivityForResult(intent, 20);
			}
		}
	}

	// Tests resultCode, not requestCode: any activity returning 20 reveals the xxjd section.
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (20 == resultCode) {
			((TextView) findViewById(R.id.text_title)).setText("详细解答");
			list_web.loadUrl("javascript:btnclick('xxjd')");
		}
	}

	// The hardware back key walks web history first, matching the on-screen back button.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && list_web.canGoBack()) {
			list_web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};

	// Each preference falls back to its default when unset, e.g. speed "50" when speed_preference
	// was never saved.
	private void setParam() {
		mTts.setParameter("engine_type", "local");
		mTts.setParameter("voice_name", voicer);
		mTts.setParameter("speed", mSharedPreferences
				.getString("speed_preference", "50"));
		mTts.setParameter("pitch", mSharedPreferences.getString(
				"pitch_preference", "50"));
		mTts.setParameter("volume", mSharedPreferences.getString(
				"volume_preference", "50"));
		mTts.setParameter("stream_type", mSharedPreferences
				.getString("stream_preference", "3"));
	}

	// Progress callbacks record the buffering and playing percentages in fields; the other events
	// are ignored.
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
		}
		@Override
		public void onSpeakPaused() {
		}
		@Override
		public void onSpeakResumed() {
		}
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
			mPercentForBuffering = percent;
		}
		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			mPercentForPlaying = percent;
		}
		@Override
		public void onCompleted(SpeechError error) {
		}
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	// Stops speech so playback does not continue after the screen is left.
	@Override
	protected void onPause() {
		stop_ifly();
		super.onPause();
	}

	// The synthesizer is stopped before destroy, and nothing may use mTts after this.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTts.stopSpeaking();
		mTts.destroy();
	}

	// Checks with a HEAD request whether the micro-lesson video exists.
	class check_load extends Thread {
		Message msg = null;
		String url;

		check_load(String path) {
			url = path;
		}

		@Override
		public void run() {
			// HEAD fetches only the status, so the video is not downloaded just to test that it
			// exists.
			HttpHead request = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse resp = client.execute(request);
				int statusCode = resp.getStatusLine().getStatusCode();
				// Only 404 counts as missing; any other status, including server errors, opens the
				// video. Network exceptions are printed and send no message, so the user sees
				// nothing.
				if (statusCode == HttpStatus.SC_NOT_FOUND) {
					msg = new Message();
					msg.what = MSG_VIDEO_MISSING;
					handler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = MSG_VIDEO_FOUND;
					msg.obj = url;
					handler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

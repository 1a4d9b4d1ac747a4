/*
 * Lets the user pick a subject and then a start and an end date, and shows the matching summary
 * page from the paper server in a WebView. Clicks and worker threads never touch the UI directly:
 * they post messages to handler, which runs on the main thread. When a page is shown while
 * offline, the content view is swapped for an error layout and a network-settings dialog. Page
 * scripts call back through the "android" interface to check a micro-lesson video with a HEAD
 * request before opening it, or to open a question screen.
 */
package com.lorvaro.newpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.NewAnswerActivity;
import com.lorvaro.Util.StringCRCTransform;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.WeikeActivity;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.newpage.Time_Dialog.DateTimePickerDialog;
import com.lorvaro.newpage.Time_Dialog.DateTimePickerDialog.OnDateTimeSetListener;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.dravoRix.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled", "HandlerLeak" })
public class Answer_JuanActivity extends Activity {
	private SupportScrollEventWebView webview;
	LinearLayout radio_shuxue, radio_wuli, radio_huaxue,radio_xiaoshu;
	TextView start_time, end_time;
	// Subject code set by the panels: 200, 201, 202 or 100. Empty means none is chosen, and the
	// date labels then only show a toast.
	String kemu = "";
	String startTime, endTime;  // 选中的起止日期，格式 yyyy-MM-dd
	// Created at the end of onCreate, after the views are wired. That works only because its first
	// use comes from later clicks or threads.
	Handler handler;

	// MSG_RESET, MSG_LOAD_URL, MSG_OPEN_WEIKE and MSG_ERROR call msg.obj.toString(), so anyone who
	// sends them must set obj. MSG_NOT_READY ignores obj.
	private static final int MSG_RESET = 0;
	private static final int MSG_ERROR = 16;
	private static final int MSG_LOAD_URL = 17;// 加载网页
	private static final int MSG_NOT_READY = 34;
	private static final int MSG_OPEN_WEIKE = 51;

	User user;
	CustomAlertDialog configDialog;
	String path;
	// Replaced on each page start and dismissed on finish or error. It is null until the first
	// page starts.
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_juan);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
		iniWebView();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_RESET:
					// Shows the reason and resets both labels to their placeholders. The startTime
					// and endTime fields keep their old values.
					String obj=msg.obj.toString();
					Toast.makeText(Answer_JuanActivity.this, obj, Toast.LENGTH_LONG).show();
					start_time.setText("起始时间");
					end_time.setText("截至时间");
					break;
				case MSG_LOAD_URL:
					// Offline: the whole content view is replaced, so the WebView is no longer on
					// screen, and the network dialog is offered.
					if (!isConnectInternet()) {
						setContentView(R.layout.error);
						configWifi();
					} else {
						webview.loadUrl(msg.obj.toString());
					}
					break;
				case MSG_NOT_READY:
					Toast.makeText(Answer_JuanActivity.this, "微课正在制作中",
							Toast.LENGTH_LONG).show();
					break;
				case MSG_OPEN_WEIKE: {
					Intent intent = new Intent(Answer_JuanActivity.this,
							WeikeActivity.class);
					intent.putExtra("url", msg.obj.toString());
					startActivity(intent);
				}
					break;
				case MSG_ERROR:
					Toast.makeText(Answer_JuanActivity.this, msg.obj.toString(),Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};
	}

	// Each subject panel stores its code in kemu and highlights only itself. Both date labels
	// start the same flow: the start picker, which then opens the end picker.
	public void init() {
		user = new UserConfig(this).getCurrentUser();
		webview = (SupportScrollEventWebView) this.findViewById(R.id.answer_webview);
		radio_shuxue = (LinearLayout) findViewById(R.id.radio_shuxue);
		radio_shuxue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				kemu="200";
				setBgById(R.id.radio_shuxue);
			}
		});
		radio_wuli = (LinearLayout) findViewById(R.id.radio_wuli);
		radio_wuli.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				kemu="201";
				setBgById(R.id.radio_wuli);
			}
		});
		radio_huaxue = (LinearLayout) findViewById(R.id.radio_huaxue);
		radio_huaxue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				kemu="202";
				setBgById(R.id.radio_huaxue);
			}
		});
		radio_xiaoshu=(LinearLayout) findViewById(R.id.radio_xiaoshu);
		radio_xiaoshu.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				kemu="100";
				setBgById(R.id.radio_xiaoshu);
			}
			
		});
		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		start_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (kemu.equals("")) {
					Toast.makeText(Answer_JuanActivity.this, "请选择科目",Toast.LENGTH_LONG).show();
				} else {
					Show_StartTime();
				}
			}
		});
		end_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (kemu.equals("")) {
					Toast.makeText(Answer_JuanActivity.this, "请选择科目",
							Toast.LENGTH_LONG).show();
				} else {
					// The end label also opens the start picker, so the two dates are always
					// picked in order.
					Show_StartTime();
				}
			}
		});
	}

	// The picker starts at the current time. On set, it stores and shows the date as yyyy-MM-dd,
	// then chains to the end picker.
	public void Show_StartTime() {
		DateTimePickerDialog dialog = new DateTimePickerDialog(this, System.currentTimeMillis(),"起始时间");
		dialog.setOnDateTimeSetListener(new OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				startTime = getStringDate(date);
				start_time.setText(getStringDate(date));
				Show_EndTime();
			}
		});
		dialog.show();
	}

	public void Show_EndTime() {
		DateTimePickerDialog dialog1 = new DateTimePickerDialog(this,System.currentTimeMillis(),"截止时间");
		dialog1.setOnDateTimeSetListener(new OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog1, long date) {
				endTime = getStringDate(date);
				end_time.setText(getStringDate(date));
				// Uses startTime from the earlier picker, so this comparison relies on the start
				// picker having completed first.
				Check_time(startTime, endTime);
			}
		});
		dialog1.show();
	}

	// Parses both strings at day precision and compares them. The same day gives 0 and posts
	// MSG_RESET with one reason; start before end gives a negative result and posts the summary
	// URL; start after end posts MSG_RESET with the other reason.
	public void Check_time(String st, String en) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
			c1.setTime(df.parse(st));
			c2.setTime(df.parse(en));
		} catch (ParseException e) {
			Toast.makeText(this, "格式不正确", Toast.LENGTH_SHORT).show();
		}
		
		int result = c1.compareTo(c2);
		if (result == 0){
			Message msg=new Message();
			msg.what=MSG_RESET;
			msg.obj="开始时间不能等于截至时间";
			handler.sendMessage(msg);
		}else if (result < 0) {
			Message msg=new Message();
			msg.what=MSG_LOAD_URL;
			// The query carries the user name, both yyyy-MM-dd dates, the kemu subject code and
			// accessmode=Android.
			msg.obj = SystemConfig.PAPER_SERVER_URL+"helpUserZongJie?userName="+user.getUserName()+"&beginTime="+st+"&endTime="+en+"&subject="+kemu+"&accessmode=Android";
			handler.sendMessage(msg);
		}else{
			Message msg = new Message();
			msg.what = MSG_RESET;
			msg.obj = "开始时间不能大于截至时间";
			handler.sendMessage(msg);
		}
	}
	// Formats epoch milliseconds in the default time zone and drops the time of day, which is why
	// Check_time compares whole days.
	public static String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	@SuppressLint("NewApi")
	public void iniWebView() {
		webview.setWebViewClient(new HelloWebViewClient());
		WebSettings websetting = webview.getSettings();
		// LOAD_NO_CACHE sends every load to the network, so each summary reflects the server's
		// current data.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 启用Javascript脚本
		websetting.setJavaScriptEnabled(true);
		// 支持缩放
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// 设置出现缩放工具
		websetting.setBuiltInZoomControls(true);
		// 以概览模式加载页面
		websetting.setLoadWithOverviewMode(true);

		webview.setWebViewClient(new HelloWebViewClient());
		// Page scripts reach myJavaScript as the global object android. Its methods call back into
		// this activity.
		webview.addJavascriptInterface(new myJavaScript(), "android");
	}

	// Returns false when there is no active network. Otherwise it returns that network's
	// isAvailable flag.
	public boolean isConnectInternet() {
		boolean netstate = false;
		ConnectivityManager conManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			netstate = networkInfo.isAvailable();
		}
		return netstate;
	}
	/*********** 弹出提示，配置网络 ******************/
	public void configWifi() {
		// The dialog cannot be cancelled. Both buttons dismiss it and finish this activity, and
		// the positive one also opens the system network settings.
		configDialog = new CustomAlertDialog(this);
		configDialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		configDialog.setMessage("没有可用的网络，是否设置网络？");
		configDialog.setCancelable(false);
		configDialog.setOnPositiveButton("设置", new OnClickListener() {
			@Override
			public void onClick(View v) {
				configDialog.dismiss();
				finish();
				Intent intent = null;
				// 先判断当前系统版本
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS); // 3.0以上打开WLAN设置界面
				} else {
					// Below Honeycomb, the settings app's WirelessSettings screen is named
					// directly as a component.
					intent = new Intent();
					ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction(Intent.ACTION_VIEW);
				}
				startActivityForResult(intent, 0);
			}
		});
		configDialog.setOnNeutralButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				configDialog.dismiss();
				finish();
			}
		});
		configDialog.show();
	}
	// Maps a subject, given as a name, a numeric code or an upper-case key, to a folder under
	// SystemConfig.weikeUrl. An unknown subject adds no folder. It then appends the CRC-based file
	// name of know plus .mp4 and probes it on a thread. For example, subject 201 gives weikeUrl +
	// PHYSICS/ + the CRC name + .mp4.
	public void Check_Weike(String know, String subject) {
		String weikeUrl = SystemConfig.weikeUrl;
		try {
			if (subject.equals("初中数学") || subject.equals("200") || subject.equals("CZSHUXUE")) {
				weikeUrl = weikeUrl + "MATH/";
			} else if (subject.equals("初中化学") || subject.equals("202") || subject.equals("CZHUAXUE")) {
				weikeUrl = weikeUrl + "CHEMISTRY/";
			} else if (subject.equals("初中物理") || subject.equals("201") || subject.equals("CZWULI")) {
				weikeUrl = weikeUrl + "PHYSICS/";
			} else if (subject.equals("小学数学") || subject.equals("100") || subject.equals("XXSHUXUE")) {
				weikeUrl = weikeUrl + "math-prim/";
			} else if (subject.equals("小学奥数") || subject.equals("110")) {
				weikeUrl = weikeUrl + "math-olym/";
			}
			weikeUrl += StringCRCTransform.getCRCfilename(know) + ".mp4";
			WK_check_load loadThread = new WK_check_load(weikeUrl);
			loadThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity instead of stepping back through WebView history; the super
		// call still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	// Paints all four panels white, then gives only the panel matching id the checked drawable, so
	// at most one looks selected.
	public void setBgById(int id) {
		radio_shuxue.setBackgroundColor(Color.parseColor("#ffffff"));
		radio_wuli.setBackgroundColor(Color.parseColor("#ffffff"));
		radio_huaxue.setBackgroundColor(Color.parseColor("#ffffff"));
		radio_xiaoshu.setBackgroundColor(Color.parseColor("#ffffff"));
		if(id == R.id.radio_shuxue){
			radio_shuxue.setBackgroundDrawable(getResources().getDrawable(R.drawable.rg_check_true));
		}else if(id == R.id.radio_wuli){
			radio_wuli.setBackgroundDrawable(getResources().getDrawable(R.drawable.rg_check_true));
		}else if(id == R.id.radio_huaxue){
			radio_huaxue.setBackgroundDrawable(getResources().getDrawable(R.drawable.rg_check_true));
		}else if(id == R.id.radio_xiaoshu){
			radio_xiaoshu.setBackgroundDrawable(getResources().getDrawable(R.drawable.rg_check_true));
		}
	}

	// Shows a progress dialog for each page load and dismisses it when the page finishes or fails.
	// Returning false from shouldOverrideUrlLoading keeps link clicks inside this WebView.
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			view.stopLoading();
			view.clearView();
			progressDialog.dismiss();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressDialog = new ProgressDialog(Answer_JuanActivity.this);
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

	// Sends a HEAD request for url off the main thread. A 404 posts MSG_ERROR, any other status
	// posts MSG_LOAD_URL with the URL, and an I/O failure posts nothing.
	class check_load extends Thread {
		Message msg = null;
		String url;

		check_load(String path) {
			this.url = path;
		}

		public void run() {
			HttpHead head = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse resp = client.execute(head);
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
					msg = new Message();
					msg.what = MSG_ERROR;
					msg.obj = "服务器出错";
					handler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = MSG_LOAD_URL;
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

	// Sends a HEAD request for a video URL. A 404 posts MSG_ERROR with the not-ready text, any
	// other status posts MSG_OPEN_WEIKE, and an I/O failure posts nothing.
	class WK_check_load extends Thread {
		Message msg = null;
		String url;

		WK_check_load(String path) {
			this.url = path;
		}

		public void run() {
			HttpHead head = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse resp = client.execute(head);
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
					msg = new Message();
					msg.what = MSG_ERROR;
					msg.obj = "微课正在制作中";
					handler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = MSG_OPEN_WEIKE;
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

	// Methods here are called by page JavaScript. openWeiKe hands off to Check_Weike, and
	// openQuestion starts NewAnswerActivity.
	class myJavaScript {
		public myJavaScript() {
		}

		public void openWeiKe(String know, String subject) {
			Check_Weike(know, subject);
		}

		/**
		 * The kemu parameter shadows the field, so the subject the page passes is the one sent on.
		 */
		public void openQuestion(String id, String kemu) {
			Intent intent = new Intent();
			intent.setClass(Answer_JuanActivity.this, NewAnswerActivity.class);
			intent.putExtra("cmd", "loadDBAnswerHtml");
			// Concatenating with an empty string keeps the extra a String, and a null id becomes
			// "null".
			intent.putExtra("questId", "" + id);
			intent.putExtra("subject", kemu);
			startActivity(intent);
		}	
	}
}

/*
 * Main screen shown after login. onCreate builds the views, the right-hand sliding menu and the
 * per-user folders, then posts a task that checks the network, binds the status service and
 * registers the broadcast receiver. Two worker threads fetch version data and the server time.
 * They report back through message codes to the Handler built in onCreate, and that Handler also
 * drives relogin, exit and dictation. An update is either downloaded here with a progress bar and
 * handed to the package installer, or passed to DownLoadService with SystemConfig.START_UPDATE
 * set, a flag that onResume and the version check both read.
 */
package com.lorvaro;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.LftCamera;
import com.lorvaro.Util.Db;
import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.IOUtil;
import com.lorvaro.Util.JsonParser;
import com.lorvaro.Util.UIUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.camera.MyCamerasActivity;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.net.NetServices;
import com.lorvaro.newpage.SoundActivity;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.DownLoadService;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dravoRix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class HallActivity extends SlidingFragmentActivity {
	// Codes 0 to 6 are all distinct and each has its own case in the Handler created in onCreate,
	// so a new code needs a new case there.
	private static final int MSG_EXIT = 2;
	private static final int MSG_RELOGIN = 0;
	private static final int MSG_RELOGIN_DONE = 1;
	private static final int MSG_VERSION_INFO = 3;
	private static final int MSG_SHOW_DICTATION = 4;
	private static final int MSG_TIME = 5;
	private static final int MSG_NO_TIME = 6;
	// Action strings added to the IntentFilter in registerBroadcastReceiver; mBroadcastReceiver
	// compares incoming actions with these exact values.
	public static final String BROADCAST_LOGINOUT = "loginout";
	// 应试题目广播标记
	public static final String BROADCAST_HANANSWER = "hasanswer";
	public static final String BROADCAST_DELANSWER = "delanswer";

	ImageView hall_yuyin;
	ImageView hall_paizhao;
	ImageView hall_open;
	ImageView hall_jiucuoben;

	AppStatusServices appStatusService;
	CustomAlertDialog dialog;
	Db db;
	TextView answer_num;
	TextView new_time;
	TextView week_day;
	public ProgressDialog pBar;
	ProgressDialog progressDialog;
	User user;
	String TAG="HallActivity";

	// Collects dictation text across several result callbacks; showIatDialog clears it before the
	// dialog opens.
	String key="";
	// Set from the server's verCode and compared with the installed version code; check_update
	// sets it to -1 when the request throws.
	private int newVerCode = 0;
	private String newVerName = "";

	// Running byte count written by the download thread and read by runnables posted to the main
	// thread, which use it to move the progress bar.
	int updateProgress=0;
	boolean receiveLater = false;

	// This plain Handler only carries the first post in onCreate; the field is then replaced by
	// the message-handling Handler before any worker thread starts.
	private Handler handler = new Handler();

	// 语音识别对象
	private SpeechRecognizer mIat;
	// 语音识别UI
	private RecognizerDialog iatDialog;

	private Toast mToast;
	String mInitParams;

	// Preferences named after the package, read by showIatDialog and setParam for the dictation
	// settings.
	private SharedPreferences mSharedPreferences;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hall);		
		ExitApplication.getInstance().addActivity(this);
		init();
		init_right_SlidingMenu(savedInstanceState);
		createUserDir();
		//保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//获取屏幕像素密度
		SystemConfig.screenDensity = getResources().getDisplayMetrics().densityDpi /240f;  
        WindowManager wm = this.getWindowManager();
        SystemConfig.screenWidth = wm.getDefaultDisplay().getWidth();
        SystemConfig.screenHeight = wm.getDefaultDisplay().getHeight();
		// The runnable is queued and runs only after onCreate returns, so the network prompt, the
		// service binding and the receiver registration come after the layout and the menu are
		// ready.
		handler.post(new Runnable() {
			public void run() {
				if(!isConnectInternet())
				{
					configWifi();
				}
				// setPackage limits the action-based intent to this app; the connection callbacks
				// then post onto the message Handler.
				bindService(new Intent("com.lorvaro.AppStatusService").setPackage(getPackageName()), connection,
						Context.BIND_AUTO_CREATE);
				registerBroadcastReceiver();

			}
		});
		// The field is replaced before check_update and Get_time start, so their sendMessage calls
		// reach this switch. The anonymous class keeps its own progressDialog, so MSG_RELOGIN_DONE
		// closes the spinner opened by MSG_RELOGIN and not the activity's field of the same name.
		handler = new Handler() {
			ProgressDialog progressDialog;
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_RELOGIN:
					progressDialog = new ProgressDialog(HallActivity.this);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在很努力的重新登录...");
					progressDialog.setCancelable(true);
					progressDialog.show();
					ReloginThread outTh = new ReloginThread();
					outTh.start();
					break;
				case MSG_RELOGIN_DONE:
					// ReloginThread sends this code only after MSG_RELOGIN has created and shown
					// the spinner.
					progressDialog.dismiss();
					break;
				case MSG_EXIT:
					ExitThread out = new ExitThread();
					out.start();
					break;
				/***************************动态获取最新版本号******************/
				case MSG_VERSION_INFO: {
					// obj is whatever NetServices.getVersion returned; when it is null the case
					// does nothing.
					JSONObject json = (JSONObject) msg.obj;
					if (json != null) {
						try {
							// For example, a verCode of "12" against an installed 11 opens the
							// update prompt, unless a background download has already set
							// START_UPDATE. Text that is not a number is caught and ignored.
							newVerCode = Integer.parseInt(json
									.getString("verCode"));
							newVerName = json.getString("verName");
							// The download name doubles as the save name, which both downFile and
							// update use to build the file path.
							SystemConfig.UPDATE_APK_NAME = json.getString("downloadapk");
							SystemConfig.UPDATE_APK_SAVENAME = SystemConfig.UPDATE_APK_NAME;
							int vercode = SystemConfig.getVerCode(HallActivity.this);
							if (newVerCode > vercode && !SystemConfig.START_UPDATE) {
								doNewVersionUpdate();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				/***************************动态获取最新版本号******************/
				case MSG_SHOW_DICTATION:
					showIatDialog();
					break;
				/**************************获取最新时间**************************/
				case MSG_TIME:
					// The reply must split on spaces into at least three parts. With the format
					// requested in Get_time, part 0 is the date, part 1 the time and part 2 the
					// weekday; only parts 0 and 2 are shown.
					String[] time = msg.obj.toString().split(" ");
					System.out.println(time[0] + "----" + time[1] + "-----"
							+ time[2]);
					new_time.setText(time[0]);
					week_day.setText(time[2]);
					break;
				// Get_time sends this code when the reply is null or empty; both labels are then
				// removed from the layout.
				case MSG_NO_TIME:
							week_day.setVisibility(View.GONE);
							new_time.setVisibility(View.GONE);				
					break;
				/**************************获取最新时间**************************/

				}
			}

		};
		
		check_update cu = new check_update();
		cu.start();
		//获取最新的时间
		Get_time GT = new Get_time();
		GT.start();
	}

	@Override
	protected void onResume() {
		// Read again on every resume so a camera setting changed on another screen applies here;
		// the photo button compares this value with "NO".
		SystemConfig.open_camera = db.select_camera("select * from User where user_name = '"+user.getUserName()+"'", null);
		// While a background update runs, a dialog that cannot be cancelled is shown, and its
		// button finishes this activity.
		if (SystemConfig.START_UPDATE) {
			dialog = new CustomAlertDialog(HallActivity.this);
			dialog.setTitle(getString(R.string.app_name));
			dialog.setMessage("后台正在下载更新中...");
			dialog.setCancelable(false);
			dialog.setOnPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
		}
		super.onResume();
	}

	// Must run after setContentView because of findViewById. The speech utility is created with
	// the app id before the recognizer and the dialog, and the current user is loaded here for the
	// permission checks that follow.
	public void init(){
		db = new Db(this);
		//初始化听写Toast
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// 初始化识别对象
		mInitParams = "appid=" + getString(R.string.app_id);
		SpeechUtility.createUtility(this, mInitParams);
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		// 初始化听写Dialog，如果只使用有UI听写功能，无需创建SpeechRecognizer
		// 使用UI听写功能，请根据sdk文件目录下的notice.txt,放置布局文件和图片资源
		iatDialog = new RecognizerDialog(this, mInitListener);
		mSharedPreferences = getSharedPreferences(getPackageName(),MODE_PRIVATE);
		UserConfig store = new UserConfig(this);
		user=store.getCurrentUser();
		new_time = (TextView) findViewById(R.id.new_time);
		week_day = (TextView) findViewById(R.id.week_day);
		//系统消息通知
		answer_num = (TextView) findViewById(R.id.answer_nums);
		answer_num.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		answer_num.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HallActivity.this,AnswerListActivity2.class);
				startActivity(intent);
			}
		});
		//隐藏侧边栏
		hall_open = (ImageView) findViewById(R.id.hall_open);
		hall_open.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toggle();
			}
		});
		//语音输入
		hall_yuyin = (ImageView) findViewById(R.id.hall_yuyin);
		// Sends MSG_SHOW_DICTATION rather than calling showIatDialog, so the dialog is always
		// opened from the Handler on the main thread.
		hall_yuyin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message msg =new Message();
				msg.what=MSG_SHOW_DICTATION;
				handler.sendMessage(msg);
			}
		});

		// 这里要获取用户的信息 定义是否可以答疑解惑和开启识别子项目
		hall_paizhao = (ImageView) findViewById(R.id.hall_paizhao);
		hall_paizhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Accounts whose OCR value is 0 only get a message dialog. Otherwise open_camera
				// picks the screen: "NO" opens LftCamera with a landscape hint, and any other
				// value opens MyCamerasActivity. Both get type "captureAndOcr" and
				// FLAG_ACTIVITY_CLEAR_TOP.
				if(user.getOcr()==0){
           		 UIUtil.showMsgDialog(HallActivity.this, "您的账号暂时无此功能权限！请到用户中心充值");
				}else {
					if(!SystemConfig.open_camera.equals("NO")){
						Intent intent = new Intent(HallActivity.this, MyCamerasActivity.class);
						intent.putExtra("type", "captureAndOcr");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else {
						Intent intent = new Intent(HallActivity.this,LftCamera.class);
						intent.putExtra("type", "captureAndOcr");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						Toast.makeText(HallActivity.this, "请横屏拍摄", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	// setParam runs first so the current preferences apply to this session. The show-dialog
	// preference defaults to true. When it is false, listening starts without UI, and
	// recognizerListener parses each result and then drops it.
	public void showIatDialog(){
		setParam();
		boolean isShowDialog = mSharedPreferences.getBoolean(
				getString(R.string.pref_key_iat_show), true);
		if (isShowDialog) {
			key="";
			// 显示听写对话框
			iatDialog.setListener(recognizerDialogListener);
			iatDialog.show();
		} else {
			// 不显示听写对话框
			ret = mIat.startListening(recognizerListener);
		}
	}

	// Sets up a right-side menu that covers the full-screen touch area, scrolls behind at half
	// speed, fades by 0.35 and holds a Right_HallActivity fragment.
	private void init_right_SlidingMenu(Bundle savedInstanceState) {
		setSlidingActionBarEnabled(true);
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.RIGHT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setBehindScrollScale(0.5f);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setBehindContentView(R.layout.menu__right_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_right_frame, new Right_HallActivity())
				.commit();
	}

	// Holds the return code of the last headless startListening call; nothing shown here reads it.
	int ret = 0;
	@SuppressLint("SdCardPath")
	public void setParam() {

		mIat.setParameter(SpeechConstant.PARAMS, null);

		String lag = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, lag);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS,
				mSharedPreferences.getString("iat_vadbos_preference", "4000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS,
				mSharedPreferences.getString("iat_vadeos_preference", "1000"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT,
				mSharedPreferences.getString("iat_punc_preference", "1"));
	}

	// Reuses the single mToast, so a new tip replaces the text on screen instead of stacking.
	// runOnUiThread lets speech callbacks that are not on the main thread call it.
	private void showTip(final String str) {
		runOnUiThread(new Runnable() {
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});
	}

	// Only a non-success init code produces a tip; success is only logged.
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				showTip("初始化失败,错误码："+code);
			}
		}
	};

	// The menu key toggles the sliding menu, and returning false keeps the options menu from
	// appearing.
	public boolean onCreateOptionsMenu(Menu menu) {
		toggle();
		return false;
	}

	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		// Each partial result is appended to key. On the last one, SoundActivity opens with the
		// whole text, so two pieces "ab" and "c" arrive as "abc".
		public void onResult(RecognizerResult results, boolean isLast) {
					String text = JsonParser.parseIatResult(results.getResultString());
					key += text;
					if (isLast) {
						Intent intent = new Intent(HallActivity.this,SoundActivity.class);
						intent.putExtra("key", key);
						startActivity(intent);
					}
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			
		}

	};

	/**
	 * 听写监听器。
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// The parsed text is not kept, so headless dictation produces no visible result.
			JsonParser.parseIatResult(results.getResultString());
		}

	@Override
	public void onVolumeChanged(int volume) {
	}

	@Override
	public void onError(SpeechError arg0) {
	}

	@Override
	public void onEvent(int arg0, int arg1, int arg2, Bundle obj) {
	}
	};
	//申请系统消息
    @SuppressLint("ResourceAsColor") 
	public void setHasAnswer(int num){
		if(num>0){
			answer_num.setText(""+num);
			answer_num.setVisibility(View.VISIBLE);
		}
		else{
			answer_num.setVisibility(View.GONE);
			}
	}

	public void setDelAnswer(int num) {
		if(num>0){
			answer_num.setText(""+num);
			answer_num.setVisibility(View.VISIBLE);
		}
		else{
			answer_num.setVisibility(View.GONE);
		}
	}

	// A missing count extra defaults to 0, which hides the badge. On the login-out action,
	// HallActivity is brought to the front with CLEAR_TOP before the notice, built from the "time"
	// extra, is shown.
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(BROADCAST_HANANSWER)){
				setHasAnswer(intent.getIntExtra("answernum", 0));			
			}
			else if (action.equals(BROADCAST_DELANSWER)) {
				setDelAnswer(intent.getIntExtra("num", 0));
			}
			else if (action.equals(BROADCAST_LOGINOUT)) {
				Intent in = new Intent(HallActivity.this,HallActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				showMsgDialog("你的帐号于" + intent.getStringExtra("time")
						+ "在另一设备登录。\n如非本人操作，请注意帐号安全。");
			}
		}
	};

	// The dialog cannot be cancelled, so the user must pick relogin or exit, and each choice goes
	// through the Handler as a message.
	private void showMsgDialog(String msg) {
		dialog = new CustomAlertDialog(HallActivity.this);
		dialog.setTitle("下线通知");
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setOnPositiveButton("重新登录", new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Message message = new Message();
				message.what = MSG_RELOGIN;
				handler.sendMessage(message);
			}
		});
		dialog.setOnNeutralButton("退出", new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Message msg = new Message();
				msg.what = MSG_EXIT;
				handler.sendMessage(msg);
			}
		});
		dialog.show();

	}

	public boolean isReceiveLater() {
		return receiveLater;
	}

	public void setReceiveLater(boolean receiveLater) {
		this.receiveLater = receiveLater;
	}

	// Builds a tree under the external storage root: fdw/<user>/ with jh, ds and img branches,
	// each holding question, a sent subfolder inside question, and answer, plus a shared
	// fdw/math/temp. For a user "amy" the first branch is <root>/fdw/amy/jh/question/. Every path
	// except temp is saved in the user's preferences under the keys below, so other screens can
	// find the folders.
	public void createUserDir() {
		UserConfig store = new UserConfig(this);
		String userName = store.getString("user_name");
		SharedPreferences share = store.getCurrentUserSharedPreferences();
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		String dir_root = sdcard + "/" + "fdw" + "/";
		String dir_jh_question = dir_root + userName + "/" + "jh" + "/"
				+ "question" + "/";
		String dir_jh_question_sended = dir_jh_question + "已发送题目" + "/";
		String dir_jh_answer = dir_root + userName + "/" + "jh" + "/" + "answer"
				+ "/";
		String dir_ds_question = dir_root + userName + "/" + "ds" + "/"
				+ "question" + "/";
		String dir_ds_question_sended = dir_ds_question + "已发送题目" + "/";
		String dir_ds_answer = dir_root + userName + "/" + "ds" + "/" + "answer"
				+ "/";
		String dir_img_question = dir_root + userName + "/" + "img" + "/"
				+ "question" + "/";
		String dir_img_question_sended = dir_img_question + "已发送题目" + "/";
		String dir_img_answer = dir_root + userName + "/" + "img" + "/"
				+ "answer" + "/";
		String dir_img_temp = dir_root + "math/temp" + "/";

		IOUtil.makDir(dir_root);
		IOUtil.makDir(dir_jh_question);
		IOUtil.makDir(dir_jh_question_sended);
		IOUtil.makDir(dir_jh_answer);
		IOUtil.makDir(dir_ds_question);
		IOUtil.makDir(dir_ds_question_sended);
		IOUtil.makDir(dir_ds_answer);
		IOUtil.makDir(dir_img_question);
		IOUtil.makDir(dir_img_question_sended);
		IOUtil.makDir(dir_img_answer);
		IOUtil.makDir(dir_img_temp);
		Editor editor = share.edit();
		editor.putString("jh_question_dir", dir_jh_question);
		editor.putString("jh_question_sended_dir",
				dir_jh_question_sended);
		editor.putString("ds_question_dir", dir_ds_question);
		editor.putString("ds_question_sended_dir",
				dir_ds_question_sended);
		editor.putString("jh_answer_dir", dir_jh_answer);
		editor.putString("ds_answer_dir", dir_ds_answer);
		editor.putString("camera_question_dir", dir_img_question);
		editor.putString("camera_send_dir",
				dir_img_question_sended);
		editor.putString("camera_answer_dir", dir_img_answer);
		editor.commit();

	}

	// On SDK levels above 10 the Wi-Fi settings action is used; older levels open the settings
	// app's wireless screen through an explicit component. The result uses request code 0.
	public void configWifi() {
		dialog = new CustomAlertDialog(this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage("没有可用的网络，是否设置网络？");
		dialog.setCancelable(true);
		dialog.setOnPositiveButton("设置", new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = null;
				// 判断手机系统的版本 即API大于10 就是3.0或以上版本
				if (android.os.Build.VERSION.SDK_INT > 10) {
					intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction(Intent.ACTION_VIEW);
				}
				startActivityForResult(intent, 0);
			}
		});
		dialog.setOnNeutralButton("取消", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// Runs the version request off the main thread and hands the JSON to MSG_VERSION_INFO. If the
	// request throws, no message is sent and the version fields are reset.
	class check_update extends Thread {
		Message msg = null;

		@Override
		public void run() {
			try {
				JSONObject json =NetServices.getVersion(SystemConfig.WEB_SERVER_URL, SystemConfig.UPDATE_ACTION, SystemConfig.DEVICE_MODEL_FOR_UPDATE);
				msg = new Message();
				msg.what = MSG_VERSION_INFO;
				msg.obj = json;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				newVerCode = -1;
				newVerName = "";
			}
			}
		}
	// 提示新版本更新
	private void doNewVersionUpdate() {
		String verName = SystemConfig.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append("   ");
		sb.append("发现新版本:");
		sb.append(newVerName);
		sb.append("\n\n是否更新?");
		dialog = new CustomAlertDialog(this);
		dialog.setTitle("软件更新");
		dialog.setMessage(sb.toString());
		dialog.setCancelable(false);
		dialog.setOnPositiveButton("前端更新", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				pBar = new ProgressDialog(HallActivity.this);
				pBar.setTitle("正在下载");
				pBar.setMessage("请稍候...");
				pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//表示精确显示，如果设置成STYLE_SPINNER就变成模糊显示
				pBar.setCancelable(false);
				pBar.setCanceledOnTouchOutside(false);//点击区域不消失
				downFile(SystemConfig.WEB_SERVER_URL+ SystemConfig.UPDATE_APK_NAME);
			}
		});
		dialog.setOnNeutralButton("后台更新", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent(HallActivity.this,
						DownLoadService.class);
				intent.putExtra("filename", "乐辅通智能家教");
				intent.putExtra("url", "http://update.example/new/down/" + SystemConfig.UPDATE_APK_NAME);
				startService(intent);
				SystemConfig.START_UPDATE = true;
				finish();
			}
		});
		dialog.show();
	}

	// Called from the download thread; posting moves the progress-bar cancel and the installer
	// launch onto the main thread.
	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	/** The download failed: its dialog closes and the user is told. */
	void downFailed() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				Toast.makeText(HallActivity.this, "更新下载失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	// Opens the saved file with the package-archive MIME type so the system installer handles it;
	// the path must match the one downFile writes.
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(
				Environment.getExternalStorageDirectory(),
				SystemConfig.UPDATE_APK_SAVENAME)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	// Shows the bar on the calling thread, then downloads on a new thread. The content length sets
	// the bar's maximum. Data is copied in 1024-byte reads, each followed by a posted progress
	// update; a 3000-byte file reports 1024, 2048, then 3000. Success calls down(), and protocol
	// or I/O errors call downFailed().
	void downFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					final long length = entity.getContentLength();
					handler.post(new Runnable() {
						@Override
						public void run() {
							pBar.setMax((int) length);
						}
					}) ;
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream=null;
					if (is != null) {
						File file = new File(Environment.getExternalStorageDirectory(), SystemConfig.UPDATE_APK_SAVENAME);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							updateProgress+=ch;
							handler.post(new Runnable() {
								public void run() {
									pBar.setProgress(updateProgress);
								}
							});
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					down();
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				}
			}
		}.start();
	}

	// The positive button only closes the dialog; the neutral button leaves through onExit.
	public void confirmExit() {
		dialog = new CustomAlertDialog(this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage("您确定要退出乐辅通吗？");
		dialog.setCancelable(true);
		dialog.setOnPositiveButton("取消", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setOnNeutralButton("退出", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				onExit();
			}
		});
		dialog.show();
	}

	// Server logout runs only for accounts that are neither in try mode nor of user type 3. It
	// runs on its own thread while ExitApplication closes the activities.
	public void onExit() {
		if (!isPersonModel()&&!isTiYanAccount()) {
			outThread o = new outThread();
			o.start();
		}
		ExitApplication.getInstance().exit();
	}

	// Asks the server for the time in the format that the MSG_TIME case splits on spaces. A null
	// or empty reply sends MSG_NO_TIME; exceptions are only printed, and the labels keep their
	// layout text.
	class Get_time extends Thread {
		Message msg = null;
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("format", "yyyy年MM月dd日 HH:m EEEE"));
			try {
				String result =HttpJson.getJsonStr(SystemConfig.WEB_SERVER_URL,"getTime",params);
				Log.d(TAG, "" + result);
				 if(result == null || result.equals("")){
					msg = new Message();
					msg.what = MSG_NO_TIME;
					handler.sendMessage(msg);
					}else{
						msg = new Message();
						msg.what = MSG_TIME;
						msg.obj = result;
						handler.sendMessage(msg);
					}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		}
	

	// Unbinds the status service, cancels the notification with tag "lft" and id 0, clears the
	// stored user name, stops the service and asks the bound instance to remove its notification.
	public void userLoginOut() {
		if (connection != null)
			unbindService(connection);
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		mNotificationManager.cancel("lft", 0);
		UserConfig save = new UserConfig(this);
		save.clearCurrentUserName();
		AppStatusServices.stopservice(this);
		appStatusService.removeNotification();
	}

	public class outThread extends Thread {
		@Override
		public void run() {
			// lft平台退出
			userLoginOut();
		}
	}

	// Back closes the menu when it is open and otherwise asks before exiting; the event is
	// consumed either way. Other keys get the default handling.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getSlidingMenu().isMenuShowing()) {
				toggle();
			} else {
				confirmExit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// True only when there is an active network and it reports itself available.
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	public class ExitThread extends Thread {
		@Override
		public void run() {
			try {
				// 利用NotificationManager 取消Notification对应的窗口
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
				mNotificationManager.cancel("lft", 0);
				// Notification 退出
				ExitApplication.getInstance().exit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Clears the stored user and opens Main. MSG_RELOGIN_DONE is sent even after an exception, so
	// the relogin spinner is always dismissed.
	public class ReloginThread extends Thread {
		Message msg = null;
		@Override
		public void run() {
			try {
				// 利用NotificationManager 取消Notification对应的窗口
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
				mNotificationManager.cancel("lft", 0);
				UserConfig save = new UserConfig(HallActivity.this);
				save.clearCurrentUserName();
				Intent in = new Intent(HallActivity.this, Main.class);
				startActivity(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			msg = new Message();
			msg.what = MSG_RELOGIN_DONE;
			handler.sendMessage(msg);

		}
	}

	// These two checks decide whether onExit runs the logout thread.
	public boolean isPersonModel() {
		return user.isTrymodel();
	}
	
	public boolean isTiYanAccount() {
		return user.getUser_type()==3;
	}

	// The service instance is taken from the binder and execute() is called inside a posted
	// runnable, so both happen on the Handler's thread. A disconnect drops the reference.
	ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			appStatusService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, final IBinder service) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					appStatusService = ((AppStatusServices.MyBinder) service)
							.getService();
					
					appStatusService.execute();
				}
			});

		}

	};

	// Registers all three broadcast actions with one receiver, which onDestroy unregisters.
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(BROADCAST_HANANSWER);
		myIntentFilter.addAction(BROADCAST_LOGINOUT);
		myIntentFilter.addAction(BROADCAST_DELANSWER);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// The try block lets super.onDestroy run even when unregistering or shutting down the
	// recognizer throws, for example if the posted registration never ran.
	public void onDestroy() {
		try {
			unregisterReceiver(mBroadcastReceiver);
			mIat.cancel();
			mIat.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	// The dialog is created once and reused; only the message changes between calls. It is
	// separate from the spinner held by the Handler.
	public void showProgressDialog(String content) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage(content);
		progressDialog.show();
	}

	public String getProperties(String name) {
		UserConfig store = new UserConfig(this);
		return store.getString(name);
	}

	// A single button only closes the dialog, and the dialog is stored in the shared dialog field,
	// like the other dialogs.
	public void showMessageDialog(String message) {
		dialog = new CustomAlertDialog(this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage(message);
		dialog.setOnPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}
}

/*
 * Shows the splash screen, loads settings from raw resources into `SystemConfig`, and then chooses
 * the next screen. `onCreate` loads the properties file and the knowledge-difficulty table on the
 * main thread, then starts a thread that waits four seconds to match the splash animation. That
 * thread checks connectivity and the optional device-model lock, then either logs in the saved
 * user and opens HallActivity or falls back to LoginActivity.
 */
package com.lorvaro;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.IOUtil;
import com.lorvaro.Util.UIUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.NetServices;
import com.dravoRix.R;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 項目logo
 * 
 */
public class LogoActivity extends Activity{
	UserConfig save;
	User user;
	/**
	 * Created with the activity, so the runnables the worker thread posts to it run on the main
	 * thread.
	 */
	private Handler handler = new Handler();
	LinearLayout lay;
	ScaleAnimation myAnimation_Scale;
	private TextView progress_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo_layout);
		ExitApplication.getInstance().addActivity(this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		loadConfigProperties(this);
		new Thread() {
			public void run() {
				try {
					// Four seconds matches the animation's one-second start offset plus its
					// three-second run.
					Thread.sleep(4000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				iniAndLogin();
			}
		}.start();

	}

	public void iniAndLogin() {
		save = new UserConfig(this);
		user = save.getCurrentUser();
		if (UIUtil.isConnectInternet(this)) {
			// When the device lock is "true", a `Build.MODEL` that differs from the configured
			// model leaves the splash showing the error text, and no further screen opens.
			if(SystemConfig.DECIVE_ONLY_ONE.equals("true"))
			{
				String pad_model = Build.MODEL;
				if(!pad_model.equals(SystemConfig.PAD_MODEL))
				{
					handler.post(new Runnable() {
						public void run() {
							progress_msg.setText(SystemConfig.ERROR_MODEL_MSG);
						}
					});
					return;
				}
			}
			if (user == null) {
				handler.post(new Runnable() {
					public void run() {
						finish();
						Intent intent = new Intent(LogoActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				});
			} else {
				// `login` blocks on the network, which is why this method runs on the worker
				// thread rather than the main thread.
				boolean b = login(user);
				if (b) {
					// This branch starts the next screen directly from the worker thread, while
					// the other branches post to `handler`.
					Intent intent = new Intent(this, HallActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		} else {
			handler.post(new Runnable() {
				public void run() {
					loginAsOutlineModel();
				}
			});
		}

	}

	private void initView() {
		lay = (LinearLayout) findViewById(R.id.lay);
		progress_msg = new TextView(this);
		progress_msg.setTextColor(android.graphics.Color.WHITE);
		lay.addView(progress_msg);
		ScaleOutAnimation(lay);
	}

	public void ScaleOutAnimation(View view) {
		// Grows the view from 1.0 to 1.3 times around its centre; `setFillAfter` keeps it enlarged
		// after the three-second run.
		myAnimation_Scale = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		myAnimation_Scale.setInterpolator(new AccelerateInterpolator());
		AnimationSet aa = new AnimationSet(true);
		aa.addAnimation(myAnimation_Scale);
		aa.setDuration(3000);
		aa.setFillAfter(true);
		aa.setStartOffset(1000);
		view.startAnimation(aa);
	}

	public void loadConfigProperties(Activity context) {
		Properties props = new Properties();
		try {
			// If the resource is missing or unreadable, the exception is only printed and `props`
			// stays empty, so every field below is set to null.
			int id = getResources().getIdentifier("systemconfig", "raw", getPackageName());
			props.load(getResources().openRawResource(id));
		} catch (Exception e) {
			e.printStackTrace();
		}
		SystemConfig.WEB_SERVER_URL = props.getProperty("WEB_SERVER_URL");
		SystemConfig.webSiteUrl = props.getProperty("webSiteUrl");
		SystemConfig.PAD_MODEL = props.getProperty("PAD_MODEL");
		SystemConfig.ERROR_MODEL_MSG = props.getProperty("ERROR_MODEL_MSG");
		SystemConfig.UPDATE_ACTION = props.getProperty("UPDATE_ACTION");
		SystemConfig.DEVICE_MODEL_FOR_UPDATE =  props.getProperty("DEVICE_MODEL_FOR_UPDATE");
		// The file key "DEVICE_ONLY_THIS" fills the field named `DECIVE_ONLY_ONE`.
		SystemConfig.DECIVE_ONLY_ONE = props.getProperty("DEVICE_ONLY_THIS");
		SystemConfig.apiKey = props.getProperty("apiKey");
		SystemConfig.xmppPort =  props.getProperty("xmppPort");
		SystemConfig.ocrServer =  props.getProperty("ocrServer");
		SystemConfig.downAnswerServer = props.getProperty("downAnswerServer");
		SystemConfig.books_url = props.getProperty("books_url");
		SystemConfig.gsyd_LoginUrl = props.getProperty("gsyd_LoginUrl");
		loadKnowledgeDifficultyLevel();
	}
	
	public void loadKnowledgeDifficultyLevel()
	{
		try {
			// Cleared first so that repeated loads do not keep stale entries.
			SystemConfig.knowledgeMap.clear();
			int id = getResources().getIdentifier("knowledge", "raw", getPackageName());
			String knowledgeStr = IOUtil.read(getResources().openRawResource(id));
			// Within a record that crosses no '|', group 1 is the name after the output-name
			// marker and group 2 is the digits after the difficulty marker; for example
			// "…名称◆Fractions …难度◆3" maps "Fractions" to 3. A repeated name keeps its last value.
			Pattern p = Pattern.compile("知识点的输出名称◆(\\S+)[^\\|]+知识点难度◆(\\d+)", Pattern.MULTILINE);
	        Matcher m = p.matcher(knowledgeStr);
	        while(m.find()){
	        	// A number too large for `int` throws, which ends the scan; entries already added
	        	// are kept.
	        	Integer diff = Integer.valueOf(m.group(2));
	        	SystemConfig.knowledgeMap.put(m.group(1), diff);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean login(User u) {
		JSONObject json = null;
		try {
			if (u != null) {
				json = NetServices.login(this, u);
				// Any exception, including a null reply or a missing "success" key, falls to the
				// catch block and counts as a failed login.
				if (json.getBoolean("success")) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void loginAsOutlineModel() {
		finish();
		Intent intent = new Intent(LogoActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

	 /**
	  * Every key press is reported as handled. Back exits the whole app, and other keys still go
	  * to the default handling first.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	 if (keyCode == KeyEvent.KEYCODE_BACK) {
		 	ExitApplication.getInstance().exit();
	 } 
	 else {
		 super.onKeyDown(keyCode, event);
	 }
		  return true;
	 }
}

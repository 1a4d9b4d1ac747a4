/*
 * Splash screen that plays a delayed zoom while loading server settings and a knowledge-difficulty
 * table from raw resources into SystemConfig. It then logs in the user_id from the launching
 * Intent on a background thread. LoginThread reports the outcome as a Message to handler, which
 * either opens HallActivity or shows a non-cancelable dialog whose button exits through
 * ExitApplication.
 */
package com.lorvaro.XXT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.lorvaro.HallActivity;
import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.IOUtil;
import com.lorvaro.Util.UIUtil;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.NetServices;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.dravoRix.R;

import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class XXT_LogoActivity extends Activity {
	ScaleAnimation myAnimation_Scale;
	LinearLayout lay;
	String user_id;
	CustomAlertDialog dialog;
	private static final int MSG_SERVER_ERROR=5;
	private static final int MSG_LOGIN_OK=1;
	private static final int MSG_LOGIN_REFUSED=2;
	private static final int MSG_NO_NETWORK=3;
	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo_layout);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		  initView();

		  loadConfigProperties(this);
			user_id = getIntent().getStringExtra("user_id");
			
			// The no-argument Handler binds to the main thread's looper, so handleMessage runs on
			// the UI thread, where dialogs and startActivity are allowed.
			handler = new Handler(){
				@Override
				public void handleMessage(final Message msg) {
					switch (msg.what) {
					case MSG_LOGIN_OK:
						Intent intent= new Intent(XXT_LogoActivity.this, HallActivity.class);
						startActivity(intent);
						break;
						
					case MSG_LOGIN_REFUSED:
						dialog = new CustomAlertDialog(XXT_LogoActivity.this);
						dialog.setTitle(getString(R.string.app_name));
						// obj carries the server's message string set by LoginThread.
						dialog.setMessage(msg.obj.toString());
						dialog.setCancelable(false);
						dialog.setOnPositiveButton("确定",	new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								ExitApplication.getInstance().exit();
							}
						});
						dialog.show();
						break;

					case MSG_NO_NETWORK:
						dialog = new CustomAlertDialog(XXT_LogoActivity.this);
						dialog.setTitle(getString(R.string.app_name));
						dialog.setMessage("网络出错：请检查网络链接");
						dialog.setCancelable(false);
						dialog.setOnPositiveButton("确定",	new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								ExitApplication.getInstance().exit();
							}
						});
						dialog.show();
						break;
						
					case MSG_SERVER_ERROR:
						dialog = new CustomAlertDialog(XXT_LogoActivity.this);
						dialog.setTitle(getString(R.string.app_name));
						dialog.setMessage("服务器异常,请稍后再试");
						dialog.setCancelable(false);
						dialog.setOnPositiveButton("是",	new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								ExitApplication.getInstance().exit();
							}
						});
						dialog.show();
						break;
						
					default:
						break;
					}
				};
			};
			
			
			// Started last because run() posts through handler, which would still be null if the
			// thread began earlier.
			LoginThread login = new LoginThread(user_id);
			login.start();
	}
	
	private void initView() {
		
		lay=(LinearLayout) findViewById(R.id.lay);
		ScaleOutAnimation(lay);
	}

	public void ScaleOutAnimation(View view){  
		 // Grows from 1.0 to 1.3 on both axes about the view's centre; e.g. a 200-pixel-wide
		 // layout ends 260 pixels wide, held there by setFillAfter.
		 myAnimation_Scale =   
		 new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
		 myAnimation_Scale.setInterpolator(new AccelerateInterpolator());  
		 AnimationSet aa = new AnimationSet(true);  
		 aa.addAnimation(myAnimation_Scale);	  
		 aa.setDuration(2000);
		 aa.setFillAfter(true);
		 aa.setStartOffset(2000);		//设置动画延迟
		 view.startAnimation(aa);  
	}  
	
	/**
	 * 加载配置文件
	 */
	public void loadConfigProperties(Activity context) {
		Properties props = new Properties(); 
		try {
			// getIdentifier returns 0 when the raw resource is absent; openRawResource then
			// throws, the catch only logs, and every SystemConfig field below becomes null.
			int id = getResources().getIdentifier("systemconfig", "raw", getPackageName());  
			
			props.load(getResources()
					.openRawResource(id));
		} catch (Exception e) {
			e.printStackTrace();
		}
		SystemConfig.WEB_SERVER_URL = props.getProperty("WEB_SERVER_URL");
		SystemConfig.webSiteUrl = props.getProperty("webSiteUrl");
		SystemConfig.PAD_MODEL = props.getProperty("PAD_MODEL");
		SystemConfig.ERROR_MODEL_MSG = props.getProperty("ERROR_MODEL_MSG");
		SystemConfig.UPDATE_ACTION = props.getProperty("UPDATE_ACTION");
		SystemConfig.DEVICE_MODEL_FOR_UPDATE = props.getProperty("DEVICE_MODEL_FOR_UPDATE");
		SystemConfig.DECIVE_ONLY_ONE = props.getProperty("DEVICE_ONLY_THIS");
		SystemConfig.apiKey = props.getProperty("apiKey");
		SystemConfig.xmppPort = props.getProperty("xmppPort");
		SystemConfig.ocrServer = props.getProperty("ocrServer");
		SystemConfig.downAnswerServer = props.getProperty("downAnswerServer");
		//书籍系统地址
		SystemConfig.books_url = props.getProperty("books_url");
		//gsyd系统登录地址
		SystemConfig.gsyd_LoginUrl = props.getProperty("gsyd_LoginUrl");
		loadKnowledgeDifficultyLevel();
	}
	/**
	 * 加载知识点和难度程度
	 */
	public void loadKnowledgeDifficultyLevel(){
		try {
			// Cleared first so reloading drops entries from an earlier call.
			SystemConfig.knowledgeMap.clear();
			
			int id2 = getResources().getIdentifier("knowledge", "raw", getPackageName());  
			InputStream s2 = getResources().openRawResource(id2);
			
			String knowledgeStr = IOUtil.read(s2);
			// Group 1 is the non-whitespace run after the first marker, group 2 the digits after
			// the second; the gap may not contain '|', so both must sit in one '|'-separated
			// record.
			Pattern p = Pattern.compile("\u77e5\u8bc6\u70b9\u7684\u8f93\u51fa\u540d\u79f0\u25c6(\\S+)[^\\|]+\u77e5\u8bc6\u70b9\u96be\u5ea6\u25c6(\\d+)", Pattern.MULTILINE);
			Matcher m = p.matcher(knowledgeStr);
			
			// A repeated name keeps its last difficulty; a digit run too long for an int makes
			// Integer.valueOf throw, keeping only the entries added so far.
			while (m.find()) {
				Integer diff = Integer.valueOf(m.group(2));
				SystemConfig.knowledgeMap.put(m.group(1), diff);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	class LoginThread extends Thread{
		String username;
		Message msg;
		public LoginThread(String user_id){
			username = user_id;
		}
		@Override
		public void run() {
			try {
				if (UIUtil.isConnectInternet(XXT_LogoActivity.this)) {
					
					JSONObject json =  NetServices.GXXXT_login(XXT_LogoActivity.this, username);
					// Read before success is checked, so a reply lacking message goes to
					// MSG_SERVER_ERROR even on success.
					String reason=json.getString("message");
					if (json.getBoolean("success")) {
						SystemConfig.XXT_NAME=username;
						msg = new Message();
						msg.what = MSG_LOGIN_OK;
						handler.sendMessage(msg);

					} else {
						msg = new Message();
						msg.what = MSG_LOGIN_REFUSED;
						msg.obj = reason;
						handler.sendMessage(msg);
					}
				} else { // 网络连接错误
					msg = new Message();
					msg.what = MSG_NO_NETWORK;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any failure here, such as a missing JSON key or a network exception, is shown as
				// a server error.
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_SERVER_ERROR;
				handler.sendMessage(msg);
			}
		}
	}
}

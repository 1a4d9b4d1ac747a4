/*
 * Splash screen that plays a delayed zoom on its logo layout, loads server settings and a
 * knowledge-difficulty table from raw resources into SystemConfig, then logs the user in on a
 * background thread. onCreate reads the token and account extras and runs initView and
 * loadConfigProperties before starting LoginThread, so SystemConfig.webSiteUrl is filled before
 * the thread builds its request URL. The thread waits, checks whether the account exists, then
 * logs in, and posts one result code to messageHandler. The handler either opens the hall, offers
 * registration, or shows a dialog whose button exits the whole app.
 */
package com.lorvaro.YXT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.HallActivity;
import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.IOUtil;
import com.lorvaro.Util.MD5;
import com.lorvaro.Util.UIUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.Util.Util;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.NetServices;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.dravoRix.R;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class YXT_LogoActivity extends Activity {
	private TextView progress_msg;
	private Handler handler = new Handler();
	/**
	 * Set from the "token" and "userAccount" intent extras; handed to LoginThread and forwarded to
	 * the registration screen.
	 */
	String token;
	String username;
	private Handler messageHandler;
	private static final int num = 0;
	/**
	 * Result codes LoginThread posts; each one matches one case in messageHandler.handleMessage.
	 */
	private static final int MSG_LOGIN_OK = 1;
	private static final int MSG_LOGIN_REFUSED = 2;
	private static final int MSG_NO_NETWORK = 3;
	private static final int MSG_NO_SUCH_USER = 4;
	private static final int MSG_SERVER_ERROR = 5;
	User user;
	UserConfig save;
	LinearLayout lay;
	CustomAlertDialog dialog;
	ScaleAnimation myAnimation_Scale;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);//首先设置界面
		setContentView(R.layout.logo_layout);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		token=getIntent().getStringExtra("token");
		username=getIntent().getStringExtra("userAccount");
		initView();
		this.loadConfigProperties(this);
		
		// Built on the main thread, so handleMessage runs on the UI thread where dialogs can be
		// shown; it must be assigned before the thread starts at the end of onCreate, since run()
		// reads this field.
		messageHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
	
               switch (msg.what) {
			case MSG_LOGIN_OK:
				Intent intent =new Intent(YXT_LogoActivity.this,HallActivity.class); 
				startActivity(intent);
				break;
			// msg.obj carries the server's "reason" text from the refused login.
			case MSG_LOGIN_REFUSED:
				dialog = new CustomAlertDialog(YXT_LogoActivity.this);    
				dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));    
				dialog.setMessage(msg.obj.toString());    
				// Not cancelable, so the button is the only way out; it exits every activity
				// registered with ExitApplication.
				dialog.setCancelable(false);  
		
					dialog.setOnPositiveButton("确定", new View.OnClickListener() {
	
						public void onClick(View v) {
							dialog.dismiss();
							ExitApplication.getInstance().exit();
						}
					});  
				
				dialog.show();  		
				break;
			case MSG_NO_NETWORK:
				dialog = new CustomAlertDialog(YXT_LogoActivity.this);    
				dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));    
				dialog.setMessage("网络出错：请检查网络链接");    
				dialog.setCancelable(false);  
		
					dialog.setOnPositiveButton("确定", new View.OnClickListener() {
	
						public void onClick(View v) {
							dialog.dismiss();
							ExitApplication.getInstance().exit();
						}
					});  
				
				dialog.show();  
				break;
			case MSG_NO_SUCH_USER:
				dialog = new CustomAlertDialog(YXT_LogoActivity.this);    
				dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));    
				dialog.setMessage("当前用户不存在，是否立即注册？");    
				dialog.setCancelable(false);  
		
					// "是" forwards token and username (under the key "username") to registration
					// and finishes this screen; "否" exits the app.
					dialog.setOnPositiveButton("是", new View.OnClickListener() {
	
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent =new Intent(YXT_LogoActivity.this,YXT_RegistActivity.class); 
							intent.putExtra("token", token);
							intent.putExtra("username", username);
							startActivity(intent);
							finish();
						}
					});  
					dialog.setOnNeutralButton("否", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							ExitApplication.getInstance().exit();
						}
					});
				
				dialog.show();  
				break;
			case MSG_SERVER_ERROR:
				dialog = new CustomAlertDialog(YXT_LogoActivity.this);    
				dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));    
				dialog.setMessage("请检查网络，重新登录");   
				dialog.setCancelable(false);  
		
					dialog.setOnPositiveButton("是", new View.OnClickListener() {
	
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
	}
	};
	// Started last, after messageHandler and SystemConfig are ready.
	login=new LoginThread();
	login.setToken(token);
	login.setUsername(username);
	login.start();
 
}


	private void initView() {
		lay=(LinearLayout) findViewById(R.id.lay);
		 ScaleOutAnimation(lay);
		
		
	}

	 /**
	  * Grows the view from 100% to 130% about its centre with an accelerating curve; the 2000 ms
	  * offset plus 2000 ms duration makes it run from 2 s to 4 s, ending as LoginThread's 4 s
	  * sleep ends, and fillAfter holds it at 130%.
	  */
	 public void ScaleOutAnimation(View view) {
		  myAnimation_Scale = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		  myAnimation_Scale.setInterpolator(new AccelerateInterpolator());
		  AnimationSet animationSet = new AnimationSet(true); 
		  animationSet.addAnimation(myAnimation_Scale); 
		  animationSet.setDuration(2000);  
		  animationSet.setFillAfter(true);  
		  animationSet.setStartOffset(2000);
		  view.startAnimation(animationSet); 
		 }
	LoginThread login;
	/**
	 * Token and username must be set through the setters before start(); run() reports exactly one
	 * result code per run.
	 */
	class LoginThread extends Thread{
		String token;
		String username;
		public void setToken(String token) {
	    this.token=token;
	  }
       public void setUsername(String username) {
	    this.username=username;
        }
	    Message msg;
	    public void run() {
		 try {
		       // Keeps the splash and its animation on screen before any network work.
		       Thread.sleep(4000);
		       // An unexpected answer from the existence check throws, which the catch below turns
		       // into MSG_SERVER_ERROR.
		       if(!isUserNameExist(username)){
		    	    msg=new Message();
				    msg.what=MSG_NO_SUCH_USER;
				    messageHandler.sendMessage(msg);
		       }else{
		    	 // Reached only after the existence check answered "1", so a failed request there
		    	 // has already ended in MSG_SERVER_ERROR.
		    	 if(UIUtil.isConnectInternet(YXT_LogoActivity.this)){
		    		// The login always sends the MD5 of a fixed six-digit password, not anything
		    		// the user typed.
		    		String passwordmd5=new MD5().getMD5ofStr("000000"); 
			   	   	User user=new User();
			   	   	user.setUserName(username);
			   	   	user.setPassword(passwordmd5);
		  			JSONObject json=NetServices.login(YXT_LogoActivity.this,user);
		  			// "reason" is read before "success" is checked, so a response without it
		  			// throws a JSONException and ends in MSG_SERVER_ERROR even when success is
		  			// true.
		  			String reason = json.getString("reason");
		  			if(json.getBoolean("success")){
		  				msg=new Message();
		    			msg.what=MSG_LOGIN_OK;
		  			    messageHandler.sendMessage(msg);
		  			}else{
		  				msg=new Message();
		  		  	    msg.what=MSG_LOGIN_REFUSED;
		  		  	    msg.obj=reason;
			  			messageHandler.sendMessage(msg);
		  			}
		    		 
		    	 }else{
		    		 System.out.println("wuwangluo");
		    		 msg=new Message();
		    	  	    msg.what=MSG_NO_NETWORK;
		  			messageHandler.sendMessage(msg);
		    	 }
		    	    
		       }
		} catch (Exception e) {
			e.printStackTrace();
			msg=new Message();
	  	    msg.what=MSG_SERVER_ERROR;
			messageHandler.sendMessage(msg);
		}
	}
	}
	  //磁信通新用户检查
	   public  boolean  isUserNameExist(String userName) throws Exception{
		   boolean existFlag = false;
		   // The escaped name is escaped a second time, so the query string carries the name
		   // escaped twice.
		   String userNamek= Util.escape(userName);//客户端的第一次转码
		   userNamek= Util.escape(userNamek);
		   String urlString;
		   urlString = SystemConfig.webSiteUrl + "/new/chekUserNameExist.asp?userName="+userNamek;
		   String tempResult= NetServices.executeHttpGet(urlString);
		   // Only the exact answers "1" and "0" pass; null, empty or any other text throws with
		   // the answer in the message, e.g. null gives "chekUserNameExist answered null".
		   if (!"1".equals(tempResult) && !"0".equals(tempResult))
			   throw new Exception("chekUserNameExist answered " + tempResult);
		
		   // After the check above, tempResult is always "1" (true) or "0" (false).
		   if( tempResult != null){
			   if(tempResult.equals("1"))
				   existFlag = true;
			   else if(tempResult.equals("0"))
				   existFlag = false;
		   }
		  
		   return existFlag;
	   }
		/**
		 * If the "systemconfig" resource is missing or fails to load, the error is printed and
		 * props stays empty, so every SystemConfig field set below becomes null.
		 */
		public void loadConfigProperties( Activity context ) {
			Properties props = new Properties();
			try {  
				int id = getResources().getIdentifier("systemconfig", "raw",  
						getPackageName());  
				props.load(getResources().openRawResource(id));  
			} catch (Exception e) { 
				e.printStackTrace();
			}  
			   SystemConfig.WEB_SERVER_URL = props.getProperty("WEB_SERVER_URL");
			   SystemConfig.webSiteUrl = props.getProperty("webSiteUrl");
			SystemConfig.PAD_MODEL = props.getProperty("PAD_MODEL");
			SystemConfig.ERROR_MODEL_MSG = props.getProperty( "ERROR_MODEL_MSG");
			SystemConfig.UPDATE_ACTION = props.getProperty("UPDATE_ACTION");
			SystemConfig.DEVICE_MODEL_FOR_UPDATE = props.getProperty("DEVICE_MODEL_FOR_UPDATE");
			// The field DECIVE_ONLY_ONE is read from the key DEVICE_ONLY_THIS.
			SystemConfig.DECIVE_ONLY_ONE = props.getProperty("DEVICE_ONLY_THIS");
			SystemConfig.apiKey=props.getProperty("apiKey");
			SystemConfig.xmppPort=props.getProperty("xmppPort");
			SystemConfig.ocrServer = props.getProperty("ocrServer");
            SystemConfig.downAnswerServer =	props.getProperty("downAnswerServer");
			SystemConfig.books_url=props.getProperty("books_url");
			SystemConfig.gsyd_LoginUrl=props.getProperty("gsyd_LoginUrl");
			loadKnowledgeDifficultyLevel();
						
		}
		public void loadKnowledgeDifficultyLevel(){
			try{
				// Cleared first so a reload does not keep entries from an earlier load.
				SystemConfig.knowledgeMap.clear();
				int id = getResources().getIdentifier("knowledge", "raw",  
						getPackageName());  
				
				String knowledgeStr = IOUtil.read(getResources().openRawResource(id));
				// Captures a non-blank name after the first marker and the digits after the
				// second, with no "|" allowed between the name and the second marker, e.g.
				// "知识点的输出名称◆Fractions ... 知识点难度◆3" stores Fractions → 3.
				Pattern pattern = Pattern.compile("知识点的输出名称◆(\\S+)[^\\|]+知识点难度◆(\\d+)",Pattern.MULTILINE);
				Matcher m = pattern.matcher(knowledgeStr);
				
				while(m.find()){
					// A digit run too large for an int throws NumberFormatException, which stops
					// the loop; entries already stored stay in the map.
					Integer value = Integer.valueOf(m.group(2));
					SystemConfig.knowledgeMap.put(m.group(1), value);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	
	@Override
	protected void onDestroy() {
		this.finish();
		super.onDestroy();
	}
	/**
	 * Back exits the whole application; other keys go to super, and true is returned for every key
	 * so the event always counts as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {//如果按下的是返回键
			ExitApplication.getInstance().exit();
		}else {
			super.onKeyDown(keyCode, event);
		}
		return true;
	}
}

/*
 * Third-party login through the 校讯通 app. Tapping the login button hands off to that app if it is
 * installed. onActivityResult receives the token. If authorisation succeeded, it sends
 * MSG_LOGIN_START and starts a load_login worker thread. MSG_LOGIN_START shows a progress dialog
 * and loads server settings from raw resources into SystemConfig statics. The worker calls
 * NetServices.login and posts the JSON or an error back to the Handler. On "success" the Handler
 * opens HallActivity and closes this screen; any failure is shown in an alert dialog.
 */
package com.lorvaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.jumpapp.XXTAuth;
import com.example.jumpapp.XXTAuthManager;
import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.IOUtil;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.NetServices;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.dravoRix.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class XXTLoginActivity extends Activity 
{
	/**
	 * Holds the token from the cached lookup in onCreate, replaced by the callback token after a
	 * successful authorisation.
	 */
	private String token="";
	private int result;
	public static final	String APPID	=	"YOUR_XXT_APP_ID";//这里替换成申请的id app_id
	private LinearLayout login;
	CustomAlertDialog alertDialog;
	private ProgressDialog progressDialog;
	private Handler handler;
	private static final int MSG_LOGIN_START=0;
	private static final int MSG_DISMISS_PROGRESS=1;
	private static final int MSG_AUTH_ERROR=2;
	private static final int MSG_LOGIN_RESULT=3;	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.shouquan );
		ExitApplication.getInstance().addActivity(this);
		// May return null when no cached token is available, in which case token stays "".
		XXTAuth	xxtauth	=	XXTAuthManager.getXXTtoken( this );		
		if( xxtauth != null )
		{
			result	=	xxtauth.getresult();
			token = xxtauth.gettoken();
		}
		init();
		// Every UI change passes through this handler, because load_login posts its results from a
		// worker thread.
		handler=new Handler()
		{
			public void handleMessage(android.os.Message msg) 
			{
				switch (msg.what) {
				case MSG_LOGIN_START:
					// A new dialog is created for each login attempt, and the later dismiss
					// messages refer to it.
					progressDialog=new ProgressDialog( XXTLoginActivity.this );
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在很努力的登录中...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					// Settings are loaded on the main thread when this message is handled.
					loadConfigProperties(XXTLoginActivity.this);
					break;
				case MSG_DISMISS_PROGRESS:
					progressDialog.dismiss();
					break;
				case MSG_AUTH_ERROR:
					// An authorisation failure from onActivityResult can arrive before any
					// progress dialog exists, hence the null check.
					if (progressDialog != null) progressDialog.dismiss();
					String reason=(String) msg.obj;
					alertDialog=new CustomAlertDialog( XXTLoginActivity.this );
					alertDialog.setTitle(getString(R.string.app_name));
					alertDialog.setCancelable(true);
					alertDialog.setMessage(reason);
					alertDialog.setOnPositiveButton("确定", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
					break;
				case MSG_LOGIN_RESULT:	
					progressDialog.dismiss();
					JSONObject obj=(JSONObject)msg.obj;
					try {
						// If "success" is missing or not a boolean, getBoolean throws; the catch
						// only prints, so the user gets no further feedback.
						boolean success=obj.getBoolean("success");
						if(success){
							Message msg1 = new Message();
							msg1.what = MSG_DISMISS_PROGRESS;
							handler.sendMessage(msg1);
							Intent intent=new Intent(XXTLoginActivity.this,HallActivity.class);
							startActivity(intent);
							XXTLoginActivity.this.finish();
						}else{
							// A server-side refusal is reported through the same error path as
							// network and authorisation failures.
							handler.sendMessage(handler.obtainMessage(MSG_AUTH_ERROR, "提示：登录失败"));
						}
							
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;	
				default:
					break;
				}
			}
		};
	}
	private void init() {
		login = (LinearLayout)findViewById(R.id.btn_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if( XXTAuthManager.haveInstallXXT( XXTLoginActivity.this )){
					XXTAuthManager.loginXXTAuth(  XXTLoginActivity.this  , APPID );
				}else{
					Toast.makeText( XXTLoginActivity.this , "没有安装校讯通" , Toast.LENGTH_LONG ).show();
				}
				
			}
		});
	}

	@Override
	protected void onActivityResult( int requestCode , int resultCode, Intent data )
	{
		super.onActivityResult( requestCode , resultCode , data );
			// Only a RESULT_OK result with request code 1 is handled; other results are ignored
			// without feedback.
			if( resultCode	==	Activity.RESULT_OK && requestCode == 1 )
		{
			XXTAuth	auth	=	XXTAuthManager.getXXTCallbackToken( data );
			if( auth != null && auth.getresult() == XXTAuthManager.SUCCESS ){
				result	=	auth.getresult();
				token = auth.gettoken();
				try {
					Message msg = new Message();
					msg.what = MSG_LOGIN_START;
					handler.sendMessage(msg);
					// The token is handed to the worker with login type 1, the 校讯通 type described
					// on load_login.
					new load_login(this,this.token,1).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Message msg = new Message();
				msg.what = MSG_AUTH_ERROR;
				msg.obj = "提示："+"授权失败";
				handler.sendMessage(msg);
			}
		}
	}
	 @Override
		public void onBackPressed() {
		 		// Back asks for confirmation. "是" closes every activity registered with
		 		// ExitApplication, which this screen joined in onCreate; "否" only closes the
		 		// dialog.
		 		alertDialog=new CustomAlertDialog(XXTLoginActivity.this);
				alertDialog.setTitle(getString(R.string.app_name));
				alertDialog.setCancelable(true);
				alertDialog.setMessage("是否退出乐辅通？");
				alertDialog.setOnPositiveButton("是", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						ExitApplication.getInstance().exit();
					}
				});
				alertDialog.setOnNeutralButton("否", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				alertDialog.show();
		}
	 /**
		 * 获取系统配置信息
		 * */
		public void loadConfigProperties(Activity context){
			Properties props=new Properties();
			InputStream fis;
			try {
				// getIdentifier returns 0 for a missing resource, and openRawResource then throws.
				// The catch leaves props empty, so every SystemConfig field below becomes null.
				int resourceId=getResources().getIdentifier("systemconfig", "raw", getPackageName());
				fis = getResources().openRawResource(resourceId);
				props.load(fis);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SystemConfig.WEB_SERVER_URL=props.getProperty("WEB_SERVER_URL");
			SystemConfig.webSiteUrl=props.getProperty("webSiteUrl");
			SystemConfig.PAD_MODEL=props.getProperty("PAD_MODEL");
			SystemConfig.ERROR_MODEL_MSG=props.getProperty("ERROR_MODEL_MSG");
			SystemConfig.UPDATE_ACTION=props.getProperty("UPDATE_ACTION");
			SystemConfig.DEVICE_MODEL_FOR_UPDATE=props.getProperty("DEVICE_MODEL_FOR_UPDATE");
			// The value is read from the DEVICE_ONLY_THIS key, whose name differs from the
			// field's.
			SystemConfig.DECIVE_ONLY_ONE=props.getProperty("DEVICE_ONLY_THIS");
			SystemConfig.apiKey=props.getProperty("apiKey");
			SystemConfig.xmppPort=props.getProperty("xmppPort");
			SystemConfig.ocrServer=props.getProperty("ocrServer");
			SystemConfig.downAnswerServer=props.getProperty("downAnswerServer");
			SystemConfig.books_url=props.getProperty("books_url");
			SystemConfig.login_server_url=props.getProperty("LOGIN_SERVER_URL");
			loadKnowledgeDifficultyLevel();
		}
		
		/**
		 * 加载知识点对应的难度表，处理成Map的形式
		 * */
		public void loadKnowledgeDifficultyLevel(){
			try{
				// The map is cleared first so a reload does not keep stale entries. A failure
				// later in this block leaves the map empty or partly filled.
				SystemConfig.knowledgeMap.clear();
				int resourceId=getResources().getIdentifier("knowledge", "raw", getPackageName());
				InputStream fis = getResources().openRawResource(resourceId); 
				String knowledgeStr=IOUtil.read(fis);
				// Each match takes the non-whitespace name after the first marker and the digits
				// after the second, with no '|' allowed between them, so records are separated by
				// '|'. For example, "知识点的输出名称◆分数 知识点难度◆3|" yields 分数 → 3. A repeated name
				// overwrites the earlier difficulty.
				Matcher m=Pattern.compile("知识点的输出名称◆(\\S+)[^\\|]+知识点难度◆(\\d+)", Pattern.MULTILINE).matcher(knowledgeStr);
				while (m.find()) {
					// A digit string too large for an int throws here, which ends the loop and
					// leaves only the entries read so far.
					Integer diff=Integer.valueOf(m.group(2));
					SystemConfig.knowledgeMap.put(m.group(1), diff);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	    /**
	     * Worker thread for one login request. It sends exactly one message to the handler:
	     * MSG_LOGIN_RESULT with the JSON, or MSG_AUTH_ERROR with a network-failure text.
	     */
	    class load_login extends Thread{
	    	Context context;
	    	int loginType;
	    	String loginToken="";
	    	Message msg=null;
	    	/**
	    	 * @loginType 1：校讯通第三方登录
	    	 * */
	    	load_login(Context context,String loginToken,int loginType){
	    		this.context=context;
	    		this.loginToken=loginToken;
	    		this.loginType=loginType;
	    	}
	    	@Override
			public void run() {
	    		try {
		    			// Runs off the main thread, so the blocking network call does not freeze
		    			// the UI.
		    			JSONObject json=NetServices.login(context,loginToken);
						msg=new Message();
						msg.what=MSG_LOGIN_RESULT;
						msg.obj=json;
						handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Protocol, IO and JSON failures all produce the same network-error message.
					handler.sendMessage(handler.obtainMessage(MSG_AUTH_ERROR, "提示：网络异常，登录失败"));
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(MSG_AUTH_ERROR, "提示：网络异常，登录失败"));
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(MSG_AUTH_ERROR, "提示：网络异常，登录失败"));
				}
				
			}
	    }
}

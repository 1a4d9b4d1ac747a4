/*
 * Shows the signed-in user's account screen and lets them change it: user name, expiry date,
 * points, grade, textbook labels per subject, two on/off switches kept in the local User table,
 * and Weibo binding. onCreate reads the user from UserConfig, syncs the switches from Db, hides
 * rows by SystemConfig.permission and by grade band, then fills the text views. iniUserMainInfo
 * shows the stored info and starts update_integration, which fetches points from the server into
 * UserConfig. onclick opens other screens, a web page or Weibo SSO by view id. Logout runs dialog,
 * then MSG_LOGOUT on messageHandler, then outThread, then MSG_LOGOUT_DONE.
 */
package com.lorvaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.Db;
import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.Util.Util;
import com.lorvaro.alipay.ExternalPartner;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.SlipButton;
import com.dravoRix.R;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.keep.MyOauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class AccountInfoActivity extends Activity  {
	TextView info_id,info_avail,user_num,info_logout,weibo_text,grade_id,huaxue_id;
	TextView wuli_id;
	TextView shuxue_id;
	
	CustomAlertDialog dialog;
	String TAG = "accountinfo";
	User user;
	
	ImageView grzx,open_img;
	ImageView open_camera_img;
	
	// Built when the activity is constructed, so its Runnables run on the main thread; the Weibo
	// profile callback posts through it to touch views.
	Handler uiHandler = new Handler();
	private final int MSG_LOGOUT=0;
	private final int MSG_LOGOUT_DONE=1;
	
	// Assigned at the end of onCreate; logout and outThread both send to it, so it must exist
	// before the logout row can be tapped.
	private Handler messageHandler;
	
	outThread outTh = null;
	// 1 for grades one to six or no grade, 2 for seven to nine, left at 0 for any other number;
	// subjectIsShow reads it.
	public int is_grade = 0;
	// Mirrors open_img: true means the split_left image is shown and the next tap writes 'OFF'.
	boolean open_or_close = false;
	// Same role for open_camera_img and the camera column.
	boolean camera_or_sett = false;
	
	Db db = null;
	
	SlipButton slipBtn_autoreceive;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountinfo);
		db = new Db(this);
		// Registering here lets ExitApplication.exit(), called from outThread, close this screen
		// too.
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		user = new UserConfig(this).getCurrentUser();
		
		init_DB();
		
		// Looks up views, so it has to follow setContentView.
		isShow();

		info_id=(TextView)findViewById(R.id.info_id);
		info_avail=(TextView)findViewById(R.id.info_avail);
		user_num=(TextView)findViewById(R.id.user_num);
		info_logout=(TextView)findViewById(R.id.info_logout);
		weibo_text=(TextView)findViewById(R.id.weibo_text);
		grade_id=(TextView)findViewById(R.id.grade_id);
		shuxue_id=(TextView)findViewById(R.id.shuxue_id);
		wuli_id=(TextView)findViewById(R.id.wuli_id);
		huaxue_id=(TextView)findViewById(R.id.huaxue_id);
		
		// Needs info_id, info_avail and user_num, so it must stay after the findViewById calls
		// above.
		iniUserMainInfo();
		info_id.setText(user.getUserName()); 
    	// A stored grade of "0" or blank clears the label and uses band 1, so the subject rows are
    	// hidden. Example: grade 8 gives "八年级" and band 2, so the subject rows stay and the
    	// chemistry row gets the middle background.
    	if (getProperties("grade").trim().equals("0") || getProperties("grade").trim().equals("") || getProperties("grade") == null) {
    		grade_id.setText("");
    		is_grade = 1;
    	} else {
    		// 一年级到六年级 is_grade 为 1，七到九年级为 2
    		if (Integer.parseInt(user.getGrade().trim()) == 1) {
    			grade_id.setText("一年级");
    			is_grade = 1;
    		} else if (Integer.parseInt(user.getGrade().trim()) == 2) {
    			grade_id.setText("二年级");
        		is_grade = 1;
    		} else if (Integer.parseInt(user.getGrade().trim()) == 3) {
    			grade_id.setText("三年级");
        		is_grade = 1;
    		} else if (Integer.parseInt(user.getGrade().trim()) == 4) {
    			grade_id.setText("四年级");
        		is_grade = 1;
    		} else if (Integer.parseInt(user.getGrade().trim()) == 5) {
    			grade_id.setText("五年级");
        		is_grade = 1;
    		} else if (Integer.parseInt(user.getGrade().trim()) == 6) {
    			grade_id.setText("六年级");
        		is_grade = 1;
    			
    		} else if (Integer.parseInt(user.getGrade().trim()) == 7) {
    			grade_id.setText("七年级");
    			is_grade = 2;
    		} else if (Integer.parseInt(user.getGrade().trim()) == 8) {
    			grade_id.setText("八年级");
    			is_grade = 2;
    		} else if (Integer.parseInt(user.getGrade().trim()) == 9) {
    			grade_id.setText("九年级");
    			is_grade = 2;
    		}
    	}
    	// With permission 4, isShow has already hidden the subject rows; band 2 here only changes
    	// a background, so they stay hidden.
    	subjectIsShow(is_grade);
    	
		shuxue_id.setText(user.getSxjc().trim());
		wuli_id.setText(user.getWljc().trim());
		huaxue_id.setText(user.getHxjc().trim());
		
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		// A null saved token means no Weibo binding; otherwise the label shows the saved Weibo
		// name.
		MyOauth2AccessToken mtoken = new UserConfig(this).getWeibo();
		if(mtoken==null){
			weibo_text.setText("未绑定");
		}else{
			weibo_text.setText("已绑定("+mtoken.getWeiboName()+")");
		}

		info_logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 logout();
			}
		});
		
		messageHandler = new Handler(){
			// Kept in the handler rather than locally so MSG_LOGOUT_DONE can dismiss the dialog
			// that MSG_LOGOUT created; DONE must arrive after LOGOUT.
			ProgressDialog progressDialog;
			@Override
			public void handleMessage(android.os.Message msg){
				switch(msg.what){
				case MSG_LOGOUT:
					progressDialog = new ProgressDialog(AccountInfoActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
					progressDialog.setMessage("正在很努力的退出...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					outTh = new outThread();
					outTh.start();
					break;
				case MSG_LOGOUT_DONE:
					progressDialog.dismiss();
					break;
				}
			}
		};
		
	}
	
	public void init_DB() {
		// Reads the user's open and camera columns into static SystemConfig fields, which decide
		// the starting image of each switch below.
		SystemConfig.open = db.select("select * from User where user_name = '"+user.getUserName()+"'", null);
		SystemConfig.open_camera = db.select_camera("select * from User where user_name = '"+user.getUserName()+"'", null);
		
		open_img = (ImageView)findViewById(R.id.open_img);
		// Only the exact value "NO" shows the off image; any other value shows the on image.
		if (SystemConfig.open.equals("NO")) {
			open_img.setImageDrawable(getResources().getDrawable(R.drawable.split_right_1));
			open_or_close = false;
		} else {
			open_img.setImageDrawable(getResources().getDrawable(R.drawable.split_left));
			open_or_close = true;
		}
		
		// Each tap flips the image, writes the matching 'ON' or 'OFF' to the user's row, then
		// flips the flag, so image, row and flag stay in step.
		open_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sql = "";
				if (open_or_close) {
					open_img.setImageDrawable(getResources().getDrawable(R.drawable.split_right_1));
					sql = "update User set open = 'OFF' where user_name='"+user.getUserName()+"'";
					db.exec(sql);
					open_or_close = false;
				} else {
					open_img.setImageDrawable(getResources().getDrawable(R.drawable.split_left));
					sql = "update User set open = 'ON' where user_name='"+user.getUserName()+"'";
					db.exec(sql);
					open_or_close = true;
				}
			}
		});
		 
		open_camera_img = (ImageView)findViewById(R.id.open_camera_img);
		// For this switch the value "YES" selects split_right_1 with the flag false; every other
		// value selects split_left with the flag true.
		if (SystemConfig.open_camera.equals("YES")) {
			open_camera_img.setImageDrawable(getResources().getDrawable(R.drawable.split_right_1));
			camera_or_sett = false;
		} else {
			open_camera_img.setImageDrawable(getResources().getDrawable(R.drawable.split_left));
			camera_or_sett = true;
		}
		
		open_camera_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sql = "";
				if (camera_or_sett) {
					open_camera_img.setImageDrawable(getResources().getDrawable(R.drawable.split_right_1));
					sql = "update User set camera = 'OFF' where user_name='"+user.getUserName()+"'";
					db.exec(sql);
					camera_or_sett = false;
				} else {
					open_camera_img.setImageDrawable(getResources().getDrawable(R.drawable.split_left));
					sql = "update User set camera = 'ON' where user_name='"+user.getUserName()+"'";
					db.exec(sql);
					camera_or_sett = true;
				}
			}
		});
	}
	
	// Builds a new UserConfig on each call and returns the string stored under key.
	public String getProperties(String key) {
    	UserConfig mUserConfig = new UserConfig(this);
    	return mUserConfig.getString(key);
    }
	
	// Dispatches on the id of the tapped row; ids not listed do nothing.
	public void onclick(View v){
		int id=v.getId();
		switch(id){
		case R.id.chongzhi_lay:
			// 充值
			User user = new UserConfig(this).getCurrentUser();
			// The user name is escaped twice before it goes into the query string.
			String mName = Util.escape(Util.escape(user.getUserName()));
			// Opens the recharge page in an external viewer with the stored user name and password
			// as query parameters.
			Uri uri2 = Uri.parse(SystemConfig.webSiteUrl+"/User/CheckUser.asp?UserName="+mName+"&UserPassword="+user.getPassword()+"&RedAdds=chongzhi");
			Intent intent = new Intent(Intent.ACTION_VIEW,uri2);
			startActivity(intent);
			break;
		case R.id.cz_info_lay:
			// 充值信息
			Intent intent2 = new Intent(this, ExternalPartner.class);
			startActivity(intent2);
			break;
		case R.id.taocan_lay:
			// 套餐
			Intent intent3 = new Intent(this, TaocanInfoActivity.class);
			startActivity(intent3);
			break;
		case R.id.changePassword_lay:
			// 修改密码
			Intent changePassword = new Intent();
			changePassword.setClass(AccountInfoActivity.this, AccountChangePasswordActivity.class);
			startActivity(changePassword);
			break;
		case R.id.changeJhPassword_lay:
			Intent changeJhPassword = new Intent();
			changeJhPassword.setClass(AccountInfoActivity.this, AccountChangeJhPasswordActivity.class);
			startActivity(changeJhPassword);
			break;
		case R.id.bindWeibo_lay:
			// With no saved token, SSO authorization starts and its result comes back through
			// onActivityResult to AuthDialogListener; with a token, a dialog offers to clear the
			// binding.
			if(new UserConfig(this).getWeibo()==null){
				mSsoHandler = new SsoHandler(this, mWeibo);
			    mSsoHandler.authorize(new AuthDialogListener());
			}else{
				dialog = new CustomAlertDialog(this);
				dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
				dialog.setMessage("取消绑定");
				dialog.setCancelable(true);
				dialog.setOnPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new UserConfig(AccountInfoActivity.this).clearWeibo();
						weibo_text.setText("未绑定");
						dialog.dismiss();
					}
				});
				dialog.setOnNeutralButton("取消",new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		case R.id.fankui_lay:
			Intent i_feedback = new Intent( AccountInfoActivity.this,FeedBackActivity.class);
			startActivity(i_feedback);
			break;
		case R.id.gj_download:
			Intent tools = new Intent(this,ToolsActivity.class);
			startActivity(tools);
			break;
		case R.id.about_lay:
			Intent about = new Intent(AccountInfoActivity.this,AboutActivity.class);
			startActivity(about);
			break;
		}
		
	}
	
	// 根据 is_grade 设置科目模块的显示
	public void subjectIsShow(int is_grade) {
		LinearLayout shuxue_lay = (LinearLayout)findViewById(R.id.shuxue_lay);
	    LinearLayout wuli_lay=(LinearLayout)findViewById(R.id.wuli_lay);
	    LinearLayout huaxue_lay=(LinearLayout)findViewById(R.id.huaxue_lay);
	    
	    // Band 1 hides all three subject rows; band 2 keeps them and gives the chemistry row a
	    // middle background; any other value changes nothing.
	    if (is_grade == 1) {
	    	shuxue_lay.setVisibility(View.GONE);
			wuli_lay.setVisibility(View.GONE);
			huaxue_lay.setVisibility(View.GONE);
	    }
	 
	    if (is_grade == 2) {
	    	huaxue_lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.lay_middlebg));
	    }
	    
	}
	
	// 判断是否显示
	public void isShow () {
		
		// Permissions 1 and 3 show the package row; 0 shows the recharge, password and expiry
		// rows; 4 hides password, package and subject rows and restyles the grade row as the
		// bottom row; other values keep the layout's defaults.
		if (SystemConfig.permission == 1) {
			LinearLayout gsyd_taocan = (LinearLayout)findViewById(R.id.taocan_lay);
			gsyd_taocan.setVisibility(View.VISIBLE);
		} else if (SystemConfig.permission == 0) {
			LinearLayout chongzhi_lay = (LinearLayout)findViewById(R.id.chongzhi_lay);
			LinearLayout data_end = (LinearLayout)findViewById(R.id.data_end);
			LinearLayout changePassword_lay = (LinearLayout)findViewById(R.id.changePassword_lay);
			
			chongzhi_lay.setVisibility(View.VISIBLE);
			changePassword_lay.setVisibility(View.VISIBLE);
			data_end.setVisibility(View.VISIBLE);
		} else if (SystemConfig.permission == 3) {
			LinearLayout gsyd_taocan = (LinearLayout)findViewById(R.id.taocan_lay);
			gsyd_taocan.setVisibility(View.VISIBLE);
			
		} else if (SystemConfig.permission == 4) {
			LinearLayout lay_grade = (LinearLayout)findViewById(R.id.lay_grade);
			LinearLayout shuxue_lay = (LinearLayout)findViewById(R.id.shuxue_lay);
		    LinearLayout wuli_lay=(LinearLayout)findViewById(R.id.wuli_lay);
		    LinearLayout huaxue_lay=(LinearLayout)findViewById(R.id.huaxue_lay);
			LinearLayout gsyd_taocan = (LinearLayout)findViewById(R.id.taocan_lay);
			LinearLayout changePassword_lay = (LinearLayout)findViewById(R.id.changePassword_lay);
			
			lay_grade.setBackgroundDrawable(getResources().getDrawable(R.drawable.lay_bottombackgroud));
			changePassword_lay.setVisibility(View.GONE);
			gsyd_taocan.setVisibility(View.GONE);
			shuxue_lay.setVisibility(View.GONE);
			wuli_lay.setVisibility(View.GONE);
			huaxue_lay.setVisibility(View.GONE);
		}
	}
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        // SSO 授权回调
	        if (mSsoHandler != null) {
	            // Passes the SSO result to the handler, which then reports to the
	            // AuthDialogListener given in authorize.
	            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	        }
	    }



	private Weibo mWeibo;
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://www.tutor-site.example"; 
	SsoHandler mSsoHandler;
	// Static and set in onComplete; the Runnable posted later reads it to build the saved token.
	public static Oauth2AccessToken accessToken;
	// 微博授权回调
	class AuthDialogListener implements WeiboAuthListener {

	    @Override
	    public void onComplete(Bundle values) {
	        // The bundle carries token, expiry in seconds and the Weibo uid; the uid is parsed as
	        // a long for the profile request.
	        String token = values.getString("access_token");
	        String expires_in = values.getString("expires_in");
	        String userid = values.getString("uid");
	        accessToken = new Oauth2AccessToken(token, expires_in);
	        
	        // Only a valid session goes on to fetch the profile, whose screen_name becomes the
	        // bound name.
	        if (accessToken.isSessionValid()) {
	        	UsersAPI usersAPI = new UsersAPI(accessToken);
	        	usersAPI.show(Long.parseLong(userid), new RequestListener() {
					
					@Override
					public void onIOException(IOException arg0) {
						// Network and API errors are only printed; nothing is saved and the label
						// keeps its old text.
						arg0.printStackTrace();
					}
					
					@Override
					public void onError(WeiboException arg0) {
						arg0.printStackTrace();
					}
					
					@Override
					public void onComplete(String arg0) {
						try {
							JSONObject obj = new JSONObject(arg0);
							final String userName = obj.getString("screen_name");
							uiHandler.post(new Runnable() {
								
								@Override
								public void run() {
									// 绑定微博账号		
									weibo_text.setText("绑定("+userName+")");
									// Stores name, token and expiry through UserConfig, so
									// getWeibo in a later onCreate sees the binding.
									MyOauth2AccessToken mtoken = new MyOauth2AccessToken(userName);
									mtoken.setToken(accessToken.getToken());
									mtoken.setExpiresTime(accessToken.getExpiresTime());
									new UserConfig(AccountInfoActivity.this).saveWeibo(mtoken);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});

	        }
	    }

	    @Override
	    public void onError(WeiboDialogError e) {
	        Toast.makeText(getApplicationContext(),
	                "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
	    }

	    @Override
	    public void onCancel() {
	        Toast.makeText(getApplicationContext(), "Auth cancel",
	                Toast.LENGTH_LONG).show();
	    }

	    @Override
	    public void onWeiboException(WeiboException e) {
	        Toast.makeText(getApplicationContext(),
	                "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
	    }

	}
	 
	// Only a confirm button is set; confirming closes the dialog and posts MSG_LOGOUT, which shows
	// the spinner and starts outThread.
	public void logout(){
		
		dialog = new CustomAlertDialog(this);
		dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		dialog.setMessage("确定退出登录吗？");
		dialog.setCancelable(true);
		dialog.setOnPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Message message = new Message();
				message.what = MSG_LOGOUT;
				messageHandler.sendMessage(message);
			}
		});
		dialog.show();
	}
	
	public class outThread extends Thread{
		Message msg = null;
		public void run(){
			try{
				// Cancels the notification with tag "lft" and id 0, clears the saved user name,
				// then closes the registered activities.
				String ns = Context.NOTIFICATION_SERVICE;  
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);  
				mNotificationManager.cancel("lft", 0);
				UserConfig mUserConfig = new UserConfig( AccountInfoActivity.this);
        		mUserConfig.clearCurrentUserName();
        		ExitApplication.getInstance().exit();
			}catch(Exception e){
				e.printStackTrace();
			}
			// Sent after the try/catch, so the spinner is dismissed even when a step above throws.
			msg = new Message();
			msg.what = MSG_LOGOUT_DONE;
			messageHandler.sendMessage(msg);
		}
	}
	
	@Override
    protected void onResume() {
        // Refreshes the shown info each time the screen comes back, for example after changing the
        // password elsewhere.
        iniUserMainInfo();
		super.onResume();
	}
	
	/**
     * 返回事件实现
     */
    @Override
    public void onBackPressed() {
    	finish();
    }
    
	//初始化用户信息
	public void iniUserMainInfo()
    {
		// The fetch runs in parallel and the fields below read UserConfig right away, so they show
		// the points stored before this fetch; a new value appears on the next call.
		update_integration up = new update_integration();
		up.start();
		User user = new UserConfig(this).getCurrentUser();
		info_id.setText(user.getUserName()); 
		info_avail.setText(user.getEnddate()); 
		
		// An empty points value is shown as "0".
		if(user.getIntegration().equals("")){
        	user_num.setText("0"); 
        }else{
        	user_num.setText(user.getIntegration());
        }
	}
	
	// 更新积分
	 class update_integration extends Thread{	
		 public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Sends the stored "user_name" to the selectUserIntegration request and saves
					// the returned "integration" field for that user.
					params.add(new BasicNameValuePair("username", getProperties("user_name")));
					JSONObject json = HttpJson.getJson("selectUserIntegration",params);
					UserConfig.update(getProperties("user_name"),"integration", json.getString("integration"));
				}catch(Exception e) {
					// Any failure, including a missing field or no response, is printed and the
					// stored points stay as they were.
					e.printStackTrace();
				}
		 }
		
	 }
}

/*
 * Runs the account screen of the app as a fragment. It inflates the layout, fills the user name,
 * end date, points, grade and subject fields from the stored user, and shows or hides rows by
 * SystemConfig.permission and grade. It also dispatches row clicks, binds or unbinds a Weibo
 * account through SSO, and logs out. Logging out runs as a chain: the confirm dialog sends
 * MSG_LOGOUT to messageHandler, which shows a spinner and starts outThread, and outThread then
 * sends MSG_LOGOUT_DONE to dismiss it. All views are looked up on the host activity in
 * onActivityCreated, so the methods that touch them need that step to have run first.
 */
package com.lorvaro;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class Left_HallActivity extends Fragment {



	String TAG = "accountinfo";
	
	
	
	SlipButton slipBtn_autoreceive;
	TextView  info_id,
			info_logout,
			
			grade_id,
			shuxue_id,
			wuli_id,
			huaxue_id,
			weibo_text,
			info_avail,
			user_num;
	ImageView grzx;
	CustomAlertDialog dialog;
	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper. The Weibo
	 * profile callback posts its view and storage updates through it.
	 */
	Handler uiHandler=new Handler();
	
	/**
	 * Codes read by messageHandler: MSG_LOGOUT opens the spinner and starts outThread, and
	 * MSG_LOGOUT_DONE closes the spinner.
	 */
	private final int MSG_LOGOUT=0;
	private final int MSG_LOGOUT_DONE=1;
	outThread outTh=null;
	/**
	 * Assigned at the end of onActivityCreated. The logout confirm button and outThread both send
	 * to it.
	 */
	private Handler messageHandler;
	
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";// 开发者的appkey
	private static final String REDIRECT_URL = "http://www.fdw.example";// 开发者的回调页
	/**
	 * Static, so every instance shares it. AuthDialogListener sets it, and the posted runnable
	 * reads it later to copy the token and expiry into storage.
	 */
	public static Oauth2AccessToken accessToken;
	private Weibo mWeibo;
	SsoHandler mSsoHandler;
	/**
	 * Stays 0 when the grade is outside 1 to 9. It is 1 for grades 1 to 6 or when no grade is
	 * stored, and 2 for grades 7 to 9; subjectIsShow reads it.
	 */
	public int is_grade=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			return inflater.inflate(R.layout.accountinfo,container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before the fields are assigned; it only looks up rows in the activity, which
		// already holds this fragment's layout at this point.
		isShow();
		User user = new UserConfig(getActivity()).getCurrentUser();
		
		info_id = (TextView)getActivity().findViewById(R.id.info_id);
		info_avail = (TextView)getActivity().findViewById(R.id.info_avail);
		user_num = (TextView)getActivity().findViewById(R.id.user_num);
		info_logout=(TextView)getActivity().findViewById(R.id.info_logout);
		weibo_text=(TextView)getActivity().findViewById(R.id.weibo_text);
		
		grade_id=(TextView)getActivity().findViewById(R.id.grade_id);
		shuxue_id=(TextView)getActivity().findViewById(R.id.shuxue_id);
		wuli_id=(TextView)getActivity().findViewById(R.id.wuli_id);
		huaxue_id=(TextView)getActivity().findViewById(R.id.huaxue_id);
		
		// Must follow the lookups of info_id, info_avail and user_num, because it writes into
		// them.
		iniUserMainInfo();
		info_id.setText(user.getUserName());	
		
		    // A stored "grade" string that is neither "null" nor empty leads to mapping
		    // user.getGrade(). For example, "8" gives 八年级 with is_grade 2. A non-numeric grade
		    // makes Integer.parseInt throw.
		    if(!getProperties("grade").trim().equals("null")&&!getProperties("grade").trim().equals("")&&getProperties("grade").trim()!=null){

		    	if(Integer.parseInt(user.getGrade().trim())==1){
		    		grade_id.setText("一年级");
		    		is_grade=1;
		    	}
		    	else if(Integer.parseInt(user.getGrade().trim())==2){
		    		grade_id.setText("二年级");is_grade=1;
		    	}
		    	else if(Integer.parseInt(user.getGrade().trim())==3){
		    		grade_id.setText("三年级");is_grade=1;
		    	}
		    	else if(Integer.parseInt(user.getGrade().trim())==4){
		    		grade_id.setText("四年级");is_grade=1;
		    	}
		    	else if(Integer.parseInt(user.getGrade().trim())==5){
		    		grade_id.setText("五年级");is_grade=1;
		    	}
		    	else  if(Integer.parseInt(user.getGrade().trim())==6){
		    		grade_id.setText("六年级");is_grade=1;
		    	}
		    	else if(Integer.parseInt(user.getGrade().trim())==7){
		    		grade_id.setText("七年级");is_grade=2;
		    	}
		    	else if(Integer.parseInt(user.getGrade().trim())==8){
		    		grade_id.setText("八年级");is_grade=2;
		    	}
		    	else if(Integer.parseInt(user.getGrade().trim())==9){
		    		grade_id.setText("九年级");is_grade=2;
		    	}
		    	
		       }
		    else{
		    	// With no stored grade, the user is labelled as a super user and treated like the
		    	// primary grades, so the subject rows are hidden.
		    	grade_id.setText("超级用户");is_grade=1;
		    	 }
		    subjectIsShow(is_grade);
	
		shuxue_id.setText(user.getSxjc().trim());
		wuli_id.setText(user.getWljc().trim());
		huaxue_id.setText(user.getHxjc().trim());
		
		// mWeibo is kept for the SsoHandler created when the bind row is clicked.
		mWeibo=  Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		// A stored token means the account is already bound, and the label shows the Weibo name
		// saved with it.
		MyOauth2AccessToken mtoken= new UserConfig(getActivity()).getWeibo();
		if (mtoken==null) {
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
		
		
		//完全退出
				messageHandler=new Handler(){
					// A field of the handler, so the dialog shown for MSG_LOGOUT is still
					// reachable when MSG_LOGOUT_DONE arrives.
					ProgressDialog progressDialog;  
			          @Override
			          public void handleMessage(Message msg){
			      				switch(msg.what){
			      				case MSG_LOGOUT:
			      					progressDialog= new ProgressDialog(getActivity());    
				      				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);    
				      				progressDialog.setMessage("正在很努力的退出...");    
				      				// Not cancelable, so the spinner stays until outThread reports
				      				// back.
				      				progressDialog.setCancelable(false); 
				      				progressDialog.show();
				      				// The thread starts only after the dialog is showing, so the
				      				// done message always finds a dialog to dismiss.
				      				outTh=new outThread();
									outTh.start();
			      					break;
			      				case MSG_LOGOUT_DONE:
			      					progressDialog.dismiss();  
	                  				
			      					break;
			      				}

			          }

	};
	}
	
	
	/**
	 * Picks the action from the clicked view's id. Ids not listed in the switch do nothing.
	 */
	public void onclick(View v){
		int id=v.getId();
		switch (id) {
			case R.id.chongzhi_lay:
				User user = new UserConfig(getActivity()).getCurrentUser();
				// The user name is escaped twice with Util.escape before it goes into the query
				// string; the password is appended unchanged.
				String userName = Util.escape(Util.escape(user.getUserName()));
				// Opens the site's check page in a browser with the user's credentials and
				// RedAdds=chongzhi.
				Uri uri2 = Uri.parse(SystemConfig.webSiteUrl+"/User/CheckUser.asp?UserName="+userName+"&UserPassword="+user.getPassword()+"&RedAdds=chongzhi");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
				startActivity(intent);
				break;
			case R.id.cz_info_lay:
				Intent intent_cz = new Intent(getActivity(),ExternalPartner.class);
				startActivity(intent_cz);
				break;
			case R.id.taocan_lay:
				Intent intent_tc = new Intent(getActivity(),TaocanInfoActivity.class);
				startActivity(intent_tc);
				break;
			
			case R.id.changePassword_lay:
				Intent intent_changpass = new Intent();
				intent_changpass.setClass(getActivity(), AccountChangePasswordActivity.class);
				startActivity(intent_changpass);
				break;
			case R.id.changeJhPassword_lay:
				Intent intent_TQ = new Intent();
				intent_TQ.setClass(getActivity(), AccountChangeJhPasswordActivity.class);
				startActivity(intent_TQ);
				break;
			case R.id.bindWeibo_lay:
				// With no stored token, SSO authorization starts and AuthDialogListener gets the
				// result. Otherwise a dialog offers to remove the binding.
				if(new UserConfig(getActivity()).getWeibo()==null){
					mSsoHandler = new SsoHandler(getActivity(), mWeibo);
			        mSsoHandler.authorize(new AuthDialogListener());
				}else{
					//微博解绑
					dialog=new CustomAlertDialog(getActivity());
					dialog.setTitle(this.getString(com.edmodo.cropper.R.string.app_name));
					dialog.setMessage("取消绑定");
					dialog.setCancelable(true);
					dialog.setOnPositiveButton("确定",new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Clears the stored token and resets the label, so the next click
							// starts authorization again.
							new UserConfig(getActivity()).clearWeibo();
							weibo_text.setText("未绑定");
							dialog.dismiss();
						}
					});
					
					dialog.setOnNeutralButton("取消",new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					
					dialog.show();
				}
				
				break;
			case R.id.fankui_lay:
				Intent intent_fk = new Intent(getActivity(),FeedBackActivity.class);
				startActivity(intent_fk);
				break;
			case R.id.gj_download:
				Intent intent_gj = new Intent(getActivity(),ToolsActivity.class);
				startActivity(intent_gj);
				break;
			case R.id.about_lay:
				Intent intent_about = new Intent(getActivity(),AboutActivity.class);
				startActivity(intent_about);
				break;
		}
	}
	
	//根据年级特殊显示科目
	public void subjectIsShow(int is_grade){
		// Hides all three subject rows when is_grade is 1. When it is 2, only the chemistry row's
		// background changes. With 0, nothing is touched.
		LinearLayout shuxue_lay = (LinearLayout)getActivity().findViewById(R.id.shuxue_lay);
		LinearLayout wuli_lay = (LinearLayout)getActivity().findViewById(R.id.wuli_lay);
		LinearLayout huaxue_lay = (LinearLayout)getActivity().findViewById(R.id.huaxue_lay);
		if(is_grade==1){
			shuxue_lay.setVisibility(View.GONE);
			wuli_lay.setVisibility(View.GONE);
			huaxue_lay.setVisibility(View.GONE);
		}
		if(is_grade==2){
			huaxue_lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.lay_middlebg));
		}
	}
	
	
	
	//根据权限显示某些信息
	public void isShow(){
		
		// Permissions 1 and 3 make the package row visible. Permission 0 makes the recharge,
		// password-change and end-date rows visible. Any other value changes nothing.
		if(SystemConfig.permission ==1){
			LinearLayout gsyd_taocan = (LinearLayout)getActivity().findViewById(R.id.taocan_lay);
			gsyd_taocan.setVisibility(View.VISIBLE);
			
		}
		if(SystemConfig.permission ==0){
			LinearLayout chongzhi_lay = (LinearLayout)getActivity().findViewById(R.id.chongzhi_lay);
			LinearLayout data_end = (LinearLayout)getActivity().findViewById(R.id.data_end);
			LinearLayout changePassword_lay = (LinearLayout)getActivity().findViewById(R.id.changePassword_lay);
			chongzhi_lay.setVisibility(View.VISIBLE);
			changePassword_lay.setVisibility(View.VISIBLE);
			data_end.setVisibility(View.VISIBLE);
		}
		if(SystemConfig.permission==3){
			LinearLayout gsyd_taocan = (LinearLayout)getActivity().findViewById(R.id.taocan_lay);
			gsyd_taocan.setVisibility(View.VISIBLE);
		}
		
	}
	
	//注销提示
		public void logout(){
					// The dialog has only a confirm button; because it is cancelable, dismissing
					// it is the way to stay logged in.
					dialog=new CustomAlertDialog(getActivity());
					dialog.setTitle(this.getString(com.edmodo.cropper.R.string.app_name));
					dialog.setMessage("确定退出登录吗？");
					dialog.setCancelable(true);
					dialog.setOnPositiveButton("确定",new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							// The work goes through messageHandler rather than starting here, so
							// the spinner and the thread are set up in one place.
							Message message=new Message();
	            	        message.what=MSG_LOGOUT;
	            	        //向Handler发送消息,更新UI
	            	        messageHandler.sendMessage(message);
						}
					});
					
					dialog.show();
		}
	
	//初始化界面信息
		public void iniUserMainInfo() {
			// The refresh thread writes only to UserConfig. The points shown below come from the
			// stored user as read now, so a fresh value appears only on a later load.
			update_integration up=new update_integration();
			up.start();
			User user = new UserConfig(getActivity()).getCurrentUser();
			info_id.setText(user.getUserName());
			info_avail.setText(user.getEnddate());
			
			// An empty points value is shown as "0".
			if(user.getIntegration().equals("")){
				user_num.setText("0");
			}else{
				user_num.setText(user.getIntegration());
			}
			
			
			
		}

		/**
		 * Builds a new UserConfig on every call and returns the string stored under key.
		 */
		public String getProperties(String key) {
			UserConfig userConfig = new UserConfig(getActivity());
			return userConfig.getString(key);
		}
	
		/**
		 * Receives the result of the SSO authorization started from the bind row.
		 */
		class AuthDialogListener implements WeiboAuthListener {
			
	        @Override  
	        public void onComplete(Bundle values)  
	        {  
	        	 // Reads the token, expiry and user id from the bundle keys access_token,
	        	 // expires_in and uid.
	        	 String token = values.getString("access_token");  
	   		     String expires_in = values.getString("expires_in");  
	   		     String userid = values.getString("uid");
	   		     accessToken = new Oauth2AccessToken(token, expires_in);

	   		     // Only a valid session goes on to fetch the profile, whose uid is parsed as a
	   		     // long.
	   		     if (accessToken.isSessionValid()) {
	   		      UsersAPI usersAPI = new UsersAPI(accessToken);

	   		     usersAPI.show(Long.parseLong(userid), new RequestListener() {
	   			 @Override
	   			 public void onIOException(IOException arg0) {
	   				arg0.printStackTrace();
	   			}
	   			 @Override
	   			public void onError(WeiboException arg0) {
	   				arg0.printStackTrace();
	   			}
	   			@Override
	   			 public void onComplete(String arg0) {
	   				String userName;
					try {
						JSONObject user = new JSONObject(arg0);
						// Only screen_name is taken from the profile JSON. A parse failure is
						// printed and nothing is saved.
						userName = user.getString("screen_name");
						uiHandler.post(new Runnable() {
		   						@Override
		   						public void run() {
		   							// Saves the name, token and expiry together, so
		   							// onActivityCreated can show the bound name on the next load.
		   							weibo_text.setText("绑定("+userName+")");
		   							MyOauth2AccessToken mtoken=new MyOauth2AccessToken(userName);
		   		   					mtoken.setToken(accessToken.getToken());
		   		   					mtoken.setExpiresTime(accessToken.getExpiresTime());
		   		   					new UserConfig(getActivity()).saveWeibo(mtoken);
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
	        public void onError(WeiboDialogError e)  
	        {  
	            // Authorization errors, cancels and exceptions are each shown as a long toast, and
	            // nothing is stored.
	            Toast.makeText(getActivity().getApplicationContext(),  
	                    "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();  
	        }  

	        @Override  
	        public void onCancel()  
	        {  
	            Toast.makeText(getActivity().getApplicationContext(), "Auth cancel",  
	                    Toast.LENGTH_LONG).show();  
	        }  

	        @Override  
	        public void onWeiboException(WeiboException e)  
	        {  
	            Toast.makeText(getActivity().getApplicationContext(),  
	                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();  
	        }  
	 
	    }
		
		
	    //完全退出令到关闭程序
		public class outThread extends Thread{
			Message msg=null;
		        @Override
		        public void run(){
		        	try{
		        		// Cancels the notification with tag "lft" and id 0, clears the stored user
		        		// name, then closes the app through ExitApplication.
		        		NotificationManager mManager=(NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		    			mManager.cancel("lft",0);
		    			UserConfig save=new UserConfig(getActivity());

		    			save.clearCurrentUserName();
		    			ExitApplication.getInstance().exit();
		        	}catch(Exception e){
		        		e.printStackTrace();
		        	}
		        	msg=new Message();
	        	    msg.what=MSG_LOGOUT_DONE;
	        	    messageHandler.sendMessage(msg);
		        }
		   }
		
		//更新信息
		class update_integration extends Thread{
	        /**
	         * Posts the stored "user_name" to selectUserIntegration and writes the returned
	         * integration value into UserConfig under "integration". Network, JSON and storage
	         * errors are printed and ignored.
	         */
	        @Override
	        public void run(){
	        	try {
	        		List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("username", getProperties("user_name")));
					JSONObject json=HttpJson.getJson("selectUserIntegration",params);
					UserConfig.update(getProperties("user_name"), "integration", json.getString("integration"));
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	   }
}

/*
 * Registers the account named by the launching intent by reading a grade and two textbook choices
 * each for math, physics and chemistry from spinners, then sending them in one GET request to the
 * site. The request runs on a background thread, and its reply is turned into a message code for
 * the Handler built in onCreate. That Handler swaps the progress dialog for a result dialog on the
 * main thread. initView and the Handler replacement in onCreate both run before any click, so
 * onclick always posts to the working Handler. On success the user can open the login screen or
 * exit.
 */
package com.lorvaro.YXT;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.Util;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.NetServices;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.dravoRix.R;

import java.util.Timer;

/**
 * 注册
 */
public class YXT_RegistActivity extends Activity {

	/**
	 * Message codes shared by onclick, its worker thread and the Handler in onCreate;
	 * MSG_SHOW_PROGRESS is always sent before a worker starts, so the later codes can dismiss
	 * progressDialog.
	 */
	private static final int MSG_SHOW_PROGRESS = 0;
	private static final int MSG_REGIST_FAILED = 1;
	private static final int MSG_USERNAME_TAKEN = 2;
	private static final int MSG_NETWORK_FAILED = 3;
	private static final int MSG_REGIST_SUCCESS = 4;
	
	/**
	 * Passed on unchanged to the login screen after a successful registration.
	 */
	String token;
	String userName;
	/**
	 * Account name from the intent extra "username"; it is sent both as UserName and as HomePhone.
	 */
	String user_name;
	String password;
	String password2;
	
	/**
	 * Grade sent as radiobutton, plus one value per subject spinner; each subject has two spinners
	 * whose values are joined with a comma.
	 */
	String grade;
	String shuxue;
	String shuxu;
	String wuli;
	String wu;
	String huaxue;
	String huaxu;
	
	EditText reg_username;
	EditText reg_password;
	EditText reg_password2;
	EditText reg_phonenumber;
	EditText reg_code;
	
	LinearLayout selectGradeLay;
	LinearLayout registFirstPagelay;
	Spinner spinner_grade;
	Spinner spinner_shuxue;
	Spinner spinner_shuxu;
	Spinner spinner_wuli;
	Spinner spinner_wu;
	Spinner spinner_huaxue;
	Spinner spinner_huaxu;
	
    Button reg_btn_getCode;//获取验证码
	
	String phonenumber;
	String smsCode;
	String enteredSmsCode;
	
	Timer mTimer = new Timer();   
	/**
	 * Placeholder only; onCreate replaces it with a Handler that handles the MSG_ codes.
	 */
	Handler handler = new Handler(); 
	int count = 60;
	
	ProgressDialog progressDialog;
	CustomAlertDialog alertDialog;
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		token = getIntent().getStringExtra("token");
		user_name = getIntent().getStringExtra("username");
		// The request always sends this fixed value as Password.
		password = "000000";
		
		reg_username = (EditText) findViewById(R.id.reg_username);
		reg_password = (EditText) findViewById(R.id.reg_password);
		reg_password2 = (EditText) findViewById(R.id.reg_password2);
		reg_phonenumber = (EditText) findViewById(R.id.reg_phonenumber);
		reg_code = (EditText) findViewById(R.id.reg_code);
		
		
		selectGradeLay = (LinearLayout) findViewById(R.id.selectGradeLay);
		registFirstPagelay = (LinearLayout) findViewById(R.id.registFirstPagelay);
		spinner_grade = (Spinner) findViewById(R.id.spinner_grade);
		spinner_shuxue= (Spinner) findViewById(R.id.spinner_shuxue);
		spinner_shuxu = (Spinner) findViewById(R.id.spinner_shuxu);
		spinner_wuli = (Spinner) findViewById(R.id.spinner_wuli);
		spinner_wu = (Spinner) findViewById(R.id.spinner_wu);
		spinner_huaxue = (Spinner) findViewById(R.id.spinner_huaxue);
		spinner_huaxu = (Spinner) findViewById(R.id.spinner_huaxu);
		
		reg_btn_getCode = (Button) findViewById(R.id.reg_btn_getCode);
		
		//年级
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(  
                this, R.array.reggraditems, android.R.layout.simple_spinner_item);  
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        spinner_grade.setAdapter(adapter);//绑定adapter
		
        //数学
        adapter = ArrayAdapter.createFromResource(this, 
        		R.array.reg_shuxues,android.R.layout.simple_spinner_item);  
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        spinner_shuxue.setAdapter(adapter);//绑定adapter
        spinner_shuxu.setAdapter(adapter);//绑定adapter
        
        //物理
        adapter = ArrayAdapter.createFromResource(this, 
        		R.array.reg_wulis,android.R.layout.simple_spinner_item);  
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        spinner_wuli.setAdapter(adapter);//绑定adapter
        spinner_wu.setAdapter(adapter);//绑定adapter
        
        //化学
        adapter = ArrayAdapter.createFromResource(this, 
        		R.array.reg_huaxues,android.R.layout.simple_spinner_item);  
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        spinner_huaxue.setAdapter(adapter);//绑定adapter
        spinner_huaxu.setAdapter(adapter);//绑定adapter
		
	}
	
	public void showToast(String content){
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 点击事件监听
	 */
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.reg_submit:{
			// Sent on the main thread before the worker starts, so the Handler shows the dialog
			// before any result message can try to dismiss it.
			Message msg=new Message();  
		    msg.what = MSG_SHOW_PROGRESS;
		    handler.sendMessage(msg);
		    
		    // Numeric addition happens before the string join: ArrayAdapter item ids equal
		    // positions, so position 0 gives "7" and position 2 gives "9".
		    grade = spinner_grade.getSelectedItemId()+7+"";
	        shuxue = spinner_shuxue.getSelectedItem().toString();
	        shuxu = spinner_shuxu.getSelectedItem().toString();
	        wuli = spinner_wuli.getSelectedItem().toString();
	        wu = spinner_wu.getSelectedItem().toString();
	        huaxue = spinner_huaxue.getSelectedItem().toString();
	        huaxu = spinner_huaxu.getSelectedItem().toString();
			
	        // Question, Answer, Email and QQ are sent empty; every subject value is passed through
	        // Util.escape twice before it is appended.
	        String urlContent = "";
			urlContent += "action=add_save";
			urlContent += "&UserName=" + Util.escape(Util.escape(user_name));
			urlContent += "&Password=" + password;
			urlContent += "&Question=";
			urlContent += "&Answer=";
			urlContent += "&HomePhone=" + user_name;
			urlContent += "&Email=";
			urlContent += "&QQ=";
			urlContent += "&radiobutton=" + grade;
			urlContent += "&sxjc=" + Util.escape(Util.escape(shuxue)) + "," + Util.escape(Util.escape(shuxu));
			urlContent += "&wljc=" + Util.escape(Util.escape(wuli)) + "," + Util.escape(Util.escape(wu));
			urlContent += "&hxjc=" + Util.escape(Util.escape(huaxue)) + "," + Util.escape(Util.escape(huaxu));
			final String url = SystemConfig.webSiteUrl 
					+ "/new/user_saveforphone.asp?" + urlContent;
			// The network call runs off the main thread, and each outcome returns to the UI only
			// through handler messages.
			new Thread() { public void run() {
			String result = NetServices.executeHttpGet(url);
			// A null reply is reported as a general failure.
			if(result == null){
				Message msg1=new Message();  
			    msg1.what = MSG_REGIST_FAILED;
			    handler.sendMessage(msg1);
			}
			else if(result.equals("1")){
				Message msg1=new Message();  
			    msg1.what = MSG_USERNAME_TAKEN;
			    handler.sendMessage(msg1);
			}
			else if(result.equals("success")){
				Message msg1=new Message();  
			    msg1.what = MSG_REGIST_SUCCESS;
			    handler.sendMessage(msg1);
			}
			else{
				Message msg1=new Message();  
			    msg1.what = MSG_USERNAME_TAKEN;
			    handler.sendMessage(msg1);
			}
			}}.start();
		}
		break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.yxt_registpage);
		// Registers with ExitApplication so the "否" choice after success can close this screen
		// through it.
		ExitApplication.getInstance().addActivity(this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		initView();
		
		 // Created here on the main thread, so the worker's messages run on the UI thread where
		 // dialogs may be shown; onclick uses this instance because a click can only come after
		 // onCreate.
		 handler = new Handler(){   
			  
		     @SuppressLint("HandlerLeak")
			@Override
		     public void handleMessage(Message msg) {   
		         switch (msg.what) {       
		         case MSG_SHOW_PROGRESS:{
		        	 // A new dialog is made for each submit; it can be cancelled, but the request
		        	 // keeps running and still posts its result.
		        	 progressDialog = new ProgressDialog(YXT_RegistActivity.this);
		        	 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        	 progressDialog.setMessage("正在很努力的加载...");
		        	 progressDialog.setCancelable(true);
		        	 progressDialog.show();
		         }
		         break;
		         // Every result dialog is not cancelable, and its button finishes the activity, so
		         // the user must leave this screen after a failure.
		         case MSG_REGIST_FAILED:{
		        	 progressDialog.dismiss();
		        	 alertDialog = new CustomAlertDialog(YXT_RegistActivity.this);
		        	 alertDialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		        	 alertDialog.setMessage("注册失败");
		        	 alertDialog.setCancelable(false);
		        	 alertDialog.setOnPositiveButton("确定", new View.OnClickListener() {
		        	 @Override
		        		 public void onClick(View v) {
		        	 	 alertDialog.dismiss();
		        	 	 YXT_RegistActivity.this.finish();
		        		 }
		        	 });
		        	 alertDialog.show(); 
		        	
		         }
		         break;
		         case MSG_USERNAME_TAKEN:{
		        	 progressDialog.dismiss();
		        	 alertDialog = new CustomAlertDialog(YXT_RegistActivity.this);
		        	 alertDialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		        	 alertDialog.setMessage("用户名已被占用");
		        	 alertDialog.setCancelable(false);
		        	 alertDialog.setOnPositiveButton("确定", new View.OnClickListener() {
		        	 @Override
		        		 public void onClick(View v) {
		        	 	 alertDialog.dismiss();
		        	 	 YXT_RegistActivity.this.finish();
		        		 }
		        	 });
		        	 alertDialog.show(); 
		         }
		         break;  
		         // Same dialog flow as the other failures, with a network-check message.
		         case MSG_NETWORK_FAILED:{
		        	 progressDialog.dismiss();
		        	 alertDialog = new CustomAlertDialog(YXT_RegistActivity.this);
		        	 alertDialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		        	 alertDialog.setMessage("注册失败,请检查网络再试！");
		        	 alertDialog.setCancelable(false);
		        	 alertDialog.setOnPositiveButton("确定", new View.OnClickListener() {
		        	 @Override
		        		 public void onClick(View v) {
		        	 	 alertDialog.dismiss();
		        	 	 YXT_RegistActivity.this.finish();
		        		 }
		        	 });
		        	 alertDialog.show(); 
		         }
		         break;
		         // The only outcome with a choice: "是" goes to login and "否" exits the app.
		         case MSG_REGIST_SUCCESS:{
		        	 progressDialog.dismiss();
		        	 alertDialog = new CustomAlertDialog(YXT_RegistActivity.this);
		        	 alertDialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		        	 alertDialog.setMessage("注册成功，立即登录？");
		        	 alertDialog.setCancelable(false);
		        	 alertDialog.setOnPositiveButton("是", new View.OnClickListener() {
		        	 @Override
		        		 public void onClick(View v) {
		        	 	 alertDialog.dismiss();
		        	 	 // Passes the account name under "userAccount", not the "username" key
		        	 	 // this screen reads.
		        	 	 Intent intent = new Intent(YXT_RegistActivity.this, YXT_LogoActivity.class);
		        	 	 intent.putExtra("token", token);
		        	 	 intent.putExtra("userAccount", user_name);
		        	 	 startActivity(intent);
		        	 	 YXT_RegistActivity.this.finish();
		        		 }
		        	 });
		        	 alertDialog.setOnNeutralButton("否", new View.OnClickListener() {
		        	 @Override
		        		 public void onClick(View v) {
		        	 	 alertDialog.dismiss();
		        	 	 // Exits through ExitApplication instead of finishing only this activity.
		        	 	 ExitApplication.getInstance().exit();
		        		 }
		        	 });
		        	 alertDialog.show(); 
		         }
		         break;
		         default:  
		             break;  
		         }   
		     }   
		  
		}; 
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

}

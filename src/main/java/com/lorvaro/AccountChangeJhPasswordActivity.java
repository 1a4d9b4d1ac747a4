/*
 * Screen for changing the user's six-digit password that is stored with setJhmm. onCreate loads
 * the current user from UserConfig. The confirm button, or onclick for btn_over, runs
 * checkAndChangeJHPassword, which validates locally, clears the fields and calls
 * changeJianHuPassword. That method shows a spinner and sends the user name, old and new password
 * to the "changeJianHuPassword" call on a worker thread. Through the Handler it returns to the UI
 * thread to show the server's answer or a network-failure toast. The old password is not checked
 * locally; only the server judges it.
 */
package com.lorvaro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.dravoRix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AccountChangeJhPasswordActivity extends Activity {
	
	private ImageView btn_back;
	UserConfig save;
	User user;
	/**
	 * Created during construction on the main thread, so runnables posted from the worker thread
	 * run on the UI thread.
	 */
	private Handler handler = new Handler();
	TextView jh_id;
	EditText jh_old;
	EditText jh_new;
	EditText jh_confirm;
	Button jh_btn;
	ProgressDialog progressDialog;
	CustomAlertDialog dialog;

	/**
	 * Handles the view with id btn_over with the same validation as the confirm button.
	 */
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.btn_over:
			checkAndChangeJHPassword();
			break;

		default:
			break;
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changejhpassword);
		
    	ExitApplication.getInstance().addActivity(this);
    	
    	// Keeps the display awake while this screen is in front.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		save = new UserConfig(this);
		// user is dereferenced just below and again when sending, so getCurrentUser must return a
		// user here.
		user =save.getCurrentUser();
		jh_id = (TextView)findViewById(R.id.jh_id);
		jh_old = (EditText)findViewById(R.id.jh_oldpassword);
		jh_new = (EditText)findViewById(R.id.jh_newpassword);
		jh_confirm = (EditText)findViewById(R.id.jh_confirmpassword);
		jh_btn = (Button)findViewById(R.id.jh_confirmbutton);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		jh_id.setText(user.getUserName());
		jh_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				checkAndChangeJHPassword();
			}
		});
		
	}

	public void checkAndChangeJHPassword(){
		String password_old = jh_old.getText().toString().trim();
		String password_new = jh_new.getText().toString().trim();
		String password_confirm = jh_confirm.getText().toString().trim();
		// Each later check runs only if the earlier ones passed, so at most one field error is set
		// per attempt.
		boolean valid = true;
		// Examples: "12345" gets the length error, "12a456" passes the length test but fails the
		// digit check, and "123456" confirmed as "123456" is sent.
		if(password_new.length()==6){
			if(checkPassword(password_new)){
				valid = true;
			}else{
				jh_new.setError("由6个数字组成");
				valid = false;
			}
		}else{
			jh_new.setError("密码长度应6位数字！");
			valid = false;
			}
		if(valid){
			if(password_confirm.equals(password_new)){
				valid = true;
			}else{
				jh_confirm.setError("确认密码和新密码不相同");
				valid = false;
			}
		}
		if(valid){
			// Fields are cleared before the request, so after a failure the user must retype
			// everything.
			jh_old.setText("");
			jh_new.setText("");
			jh_confirm.setText("");
			changeJianHuPassword(user.getUserName(), password_old, password_new, password_confirm);
		}
	}
	//定义一个方法检验用户密码是否合法
	public static boolean checkPassword(String password){
		// matches() tests the whole string, so this allows digits only; together with the length
		// test it means exactly six digits.
		String regex = "([0-9])+";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(password);
		return m.matches();
	}
	
	//定义的一个更改监护密码的方法
	public void changeJianHuPassword(final String userName,final String password_old,final String password_new,final String password_confirm){
		// The spinner exists before the thread starts, and each outcome posted back dismisses it.
		showProgressDialog("正在修改监护密码，请稍等！");
		new Thread(){
			public void run(){
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userName",userName));
					params.add(new BasicNameValuePair("password_old",password_old));
					params.add(new BasicNameValuePair("password_new",password_new));
					// A missing "success" or "reason" key makes org.json throw, which lands in the
					// catch and is reported as a network failure.
					JSONObject json = HttpJson.getJson("changeJianHuPassword", params);
					final boolean success = json.getBoolean("success");
					final String reason = json.getString("reason");
					// The local copy is updated and saved on the worker thread, and only when the
					// server reports success.
					if(success){
						user.setJhmm(password_new);
						save.saveUser(user);
					}
					handler.post(new Runnable(){
						public void run(){
							progressDialog.dismiss();
							dialog= new CustomAlertDialog(AccountChangeJhPasswordActivity.this);
							dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
							// On failure the server's reason text is shown unchanged.
							dialog.setMessage(success?"监护密码修改成功":reason);
							dialog.setCancelable(true);
							dialog.setOnPositiveButton("确定", new android.view.View.OnClickListener() {
								
								public void onClick(View v) {
									dialog.dismiss();
									// Confirming the dialog closes the screen whether the change
									// succeeded or not.
									finish();
								}
							});
							dialog.show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							progressDialog.dismiss();
							Toast.makeText(AccountChangeJhPasswordActivity.this, "监护密码修改失败，请检查网络", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}
	
	
	//定义一个进度条方法
	public void showProgressDialog(String content){
		// Each call builds a new dialog and replaces the field. Because it is cancelable, Back
		// hides the spinner while the request keeps running.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false); // 设置是否确定进度条的详细数值
		progressDialog.setCancelable(true); // 设置是否可以通过点击Back键取消
		progressDialog.setMessage(content); //显示内容
		progressDialog.show();//显示
	}
	
	
	

}

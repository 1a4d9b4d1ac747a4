/*
 * Screen for changing the login password of the current user from UserConfig.
 * checkAndChangePassword accepts 6 to 12 ASCII letters or digits and requires the confirmation to
 * match. It then replaces the three values with MD5.getMD5ofStr output, clears the fields and
 * calls changePassword. changePassword shows a spinner and sends the user name and the hashed old
 * and new passwords to the "changePassword" call on a worker thread. It posts the result dialog or
 * a failure toast back through the Handler.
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
import com.lorvaro.Util.MD5;
import com.lorvaro.Util.UserConfig;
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

public class AccountChangePasswordActivity extends Activity {

	UserConfig save;
	User user;
	/**
	 * Bound to the main thread at construction, so posted runnables may touch views and dialogs.
	 */
	private Handler handler = new Handler();
	Button cz_btn;
	EditText mima_old;
	EditText mima_new;
	EditText mima_confirm;
	Button mima_btn;
	TextView mima_id;
	ProgressDialog progressDialog;
	CustomAlertDialog dialog;
	private ImageView btn_back;

	/**
	 * Handles the view with id btn_over with the same validation as the confirm button.
	 */
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.btn_over:
			checkAndChangePassword();
			break;

		default:
			break;
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		
    	ExitApplication.getInstance().addActivity(this);
    	
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		save = new UserConfig(this);
		// user must be non-null, because its name is read just below and sent later.
		user =save.getCurrentUser();
		mima_id = (TextView)findViewById(R.id.mima_id);
		mima_old = (EditText)findViewById(R.id.mima_oldpassword);
		mima_new = (EditText)findViewById(R.id.mima_newpassword);
		mima_confirm = (EditText)findViewById(R.id.mima_connfirmpassword);
		mima_btn = (Button)findViewById(R.id.mima_confirmbutton);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		mima_id.setText(user.getUserName());
		mima_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				checkAndChangePassword();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void checkAndChangePassword(){
		String password_old = mima_old.getText().toString().trim();
		String password_new = mima_new.getText().toString().trim();
		String password_confirm = mima_confirm.getText().toString().trim();
		boolean valid = true;
		// Examples: "abc12" fails on length, "abc_1234" has a valid length but fails the character
		// check, and "Abc123" passes.
		if(password_new.length()>=6 && password_new.length()<=12){
			if(checkPassword(password_new)){
				valid = true;
			}else{
				mima_new.setError("由6-12个英文字母、数字组成");
				valid = false;
			}
		}else{
			mima_new.setError("密码长度应6位到12位之间！");
			valid = false;
			}
		// The comparison uses the plain text, before any hashing.
		if(valid){
			if(password_confirm.equals(password_new)){
				valid = true;
			}else{
				mima_confirm.setError("确认密码和新密码不相同!");
				valid = false;
			}
		}
		if(valid){
			// Hashing comes after validation so the length and character rules apply to what was
			// typed. The old password is hashed too, so the server receives only hashes.
			password_old = new MD5().getMD5ofStr(password_old);
			password_new = new MD5().getMD5ofStr(password_new);
			password_confirm = new MD5().getMD5ofStr(password_confirm);
			// Fields are cleared before the request, so a failed attempt needs full retyping.
			mima_old.setText("");
			mima_new.setText("");
			mima_confirm.setText("");
			changePassword(user.getUserName(), password_old, password_new, password_confirm);
		}
	}
	
	public static boolean checkPassword(String password){
		// matches() requires the whole string to fit, so spaces, symbols or non-ASCII letters
		// fail.
		String regex = "([a-z]|[A-Z]|[0-9])+";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(password);
		return m.matches();
	}
	
	//定义的一个更改用户密码的方法
	public void changePassword(final String userName,final String password_old,final String password_new,final String password_confirm){
		// The spinner is shown before the worker starts and is dismissed by whichever runnable is
		// posted back.
		showProgressDialog("正在修改登录密码，请稍等！");
		new Thread(){
			public void run(){
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userName",userName));
					params.add(new BasicNameValuePair("password_old",password_old));
					params.add(new BasicNameValuePair("password_new",password_new));
					// Missing "success" or "reason" keys make org.json throw, which the catch
					// reports as a network failure.
					JSONObject json = HttpJson.getJson("changePassword", params);
					final boolean success = json.getBoolean("success");
					final String reason = json.getString("reason");
					if(success){
						// The stored password becomes the same MD5 string that was sent, not the
						// typed text.
						user.setPassword(password_new);
						save.saveUser(user);
					}
					handler.post(new Runnable(){
						public void run(){
							progressDialog.dismiss();
							dialog= new CustomAlertDialog(AccountChangePasswordActivity.this);
							dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
							// Success asks the user to log in again; otherwise the server's reason
							// is shown.
							dialog.setMessage(success?"修改成功，请退出重新登录！":reason);
							dialog.setCancelable(true);
							dialog.setOnPositiveButton("确定", new android.view.View.OnClickListener() {
								
								public void onClick(View v) {
									dialog.dismiss();
									// The dialog's button closes the screen in both outcomes.
									finish();
								}
							});
							dialog.show();
							progressDialog.dismiss();
						}
					});
				} catch (Exception e) {
					// Any failure leaves the screen open with a toast, and the fields are already
					// empty.
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							progressDialog.dismiss();
							Toast.makeText(AccountChangePasswordActivity.this, "密码修改失败，请检查网络", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}
	
	
	//定义一个进度条方法
	public void showProgressDialog(String content){
		// Each call replaces the field with a new cancelable dialog, so Back hides it while the
		// request continues.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false); // 设置是否确定进度条的详细数值
		progressDialog.setCancelable(true); // 设置是否可以通过点击Back键取消
		progressDialog.setMessage(content); //显示内容
		progressDialog.show();//显示
	}
	

}

/*
 * Entry page for users who are not logged in. One button closes this page and opens the login
 * screen. The other opens the registration page under SystemConfig.webSiteUrl in an external
 * viewer. Back is intercepted and returns to Main instead.
 */
package com.lorvaro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.dravoRix.R;

public class WelcomeActivity extends Activity{
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn_haveAccount:
			// Finishing before starting the login activity keeps this page off the back stack.
			this.finish();
			Intent loginIntent=new Intent(WelcomeActivity.this,LoginActivity.class);
			startActivity(loginIntent);
			break;
		case R.id.btn_haveNoAccount:
			// The registration address is built from SystemConfig.webSiteUrl, so that field must
			// already be loaded.
			String url1=SystemConfig.webSiteUrl+"/new/user_reg.asp";
			Uri uri = Uri.parse(url1);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomepage);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	/**
	 * 捕捉back键，用于退出
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK)// 判断是否为返回键
		{	
			Intent intent = new Intent(WelcomeActivity.this, Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//使当前activity前面的activity关闭
			startActivity(intent);
			this.finish();

		} else {
			super.onKeyDown(keyCode, event);
		}
		// Returns true for every key, so the key is reported as handled even after the super call.
		return true;
	}
}

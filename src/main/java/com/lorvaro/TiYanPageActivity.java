/*
 * Trial-mode landing page for one of four modules, chosen by the "action" string extra. onCreate
 * stores that key and shows the matching background image. When the go button is pressed, onclick
 * uses the same stored key to start that module's activity with userType set to "tiyan". It then
 * closes this page. The key has to be set in onCreate before any click can route on it.
 */
package com.lorvaro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.Util.Util;
import com.lorvaro.model.User;
import com.prinotix.jcztc.BookShelfActivity;
import com.prinotix.sjzx.SJZXMainActivity;
import com.prinotix.syzx.SYZXMainActivity;
import com.prinotix.zncp.ZNCPActivity;
import com.dravoRix.R;

public class TiYanPageActivity extends Activity{
	LinearLayout image_background;
	/**
	 * Set once in onCreate from the intent extra and read again in onclick; equals is called on it
	 * directly, so the launching intent must supply it.
	 */
	String action;
	/**
	 * Only btn_goty is handled; any other view id falls out of the switch and does nothing.
	 */
	public void onclick(View v){
		switch(v.getId()){
		case R.id.btn_goty:
			UserConfig userConfig=new UserConfig(TiYanPageActivity.this);
			User user=userConfig.getCurrentUser();
			String userName=user.getUserName();
			String username_1=Util.escape(userName);
			String ts=Util.escape(username_1);
			// Each branch differs only in the target activity. If the key matches none of the
			// four, no activity starts, but the page still finishes below.
			if(action.equals("jcztc")){
				Intent intent_jcztc=new Intent(TiYanPageActivity.this,BookShelfActivity.class);
				intent_jcztc.putExtra("userType", "tiyan");
				startActivity(intent_jcztc);
			}else if(action.equals("sjzx")){
				Intent intent_jcztc=new Intent(TiYanPageActivity.this,SJZXMainActivity.class);
				intent_jcztc.putExtra("userType", "tiyan");
				startActivity(intent_jcztc);
			}else if(action.equals("syzx")){
				Intent intent_jcztc=new Intent(TiYanPageActivity.this,SYZXMainActivity.class);
				intent_jcztc.putExtra("userType", "tiyan");
				startActivity(intent_jcztc);
			}else if(action.equals("zncp")){
				Intent intent_jcztc=new Intent(TiYanPageActivity.this,ZNCPActivity.class);
				intent_jcztc.putExtra("userType", "tiyan");
				startActivity(intent_jcztc);
			}
			
			// Finishing removes the trial page from the back stack, so Back from the module does
			// not return here.
			TiYanPageActivity.this.finish();
			break;
			
		}
	}
	/**
	 * Only builds an ACTION_VIEW intent for the parsed URL; the caller still has to start it.
	 */
	public static Intent sendUrl(String url){
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		return intent;
	}
	public void openWeb(String url){
	}
	private void initView(){
		image_background=(LinearLayout)findViewById(R.id.image_background);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tryversionpage);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		action=getIntent().getStringExtra("action");
		initView();
		// Background choice mirrors the routing in onclick; an unknown key leaves the layout's
		// default background.
		if(action.equals("jcztc")){
			image_background.setBackgroundResource(R.drawable.tyjcztc);
		}else if(action.equals("sjzx")){
			image_background.setBackgroundResource(R.drawable.tysjzx);
		}else if(action.equals("syzx")){
			image_background.setBackgroundResource(R.drawable.tysyzx);
		}else if(action.equals("zncp")){
			image_background.setBackgroundResource(R.drawable.tyzncp);
		}
	}
}

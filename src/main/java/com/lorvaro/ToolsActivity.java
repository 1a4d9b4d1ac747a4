/*
 * Tools screen offering two helper apps for download. When the screen is built, each app's package
 * is checked on the device and its button is labelled either as installed or as
 * download-and-install. Tapping a button starts UpdateService with the app name, a logo resource
 * id and the APK address. The service is started even if the app is already installed.
 */
package com.lorvaro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.services.UpdateService;
import com.dravoRix.R;

public class ToolsActivity extends Activity{
	TextView flash_btn;
	TextView wps_btn;
	/**
	 * Back closes the screen. Each download button starts the same service with three extras:
	 * appname, applogo and url.
	 */
	public void onclick(View v){
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.flash_btn:
			Intent flashIntent=new Intent(ToolsActivity.this,UpdateService.class);
			flashIntent.putExtra("appname","AdobeFlashPlayer");
			// The logo is passed as an int drawable resource id, not as image data.
			flashIntent.putExtra("applogo",R.drawable.toolsflash);
			flashIntent.putExtra("url","http://www.tools-download.example/androidTools/AdobeFlashPlayer.apk");
			startService(flashIntent);
			break;
		case R.id.wps_btn:
			Intent wpsIntent=new Intent(ToolsActivity.this,UpdateService.class);
			wpsIntent.putExtra("appname","wps office");
			wpsIntent.putExtra("applogo",R.drawable.toolswps);
			wpsIntent.putExtra("url","http://www.tools-download.example/androidTools/cn.wps.moffice.apk");
			startService(wpsIntent);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
	}
	/**
	 * The labels are set only here, called from onCreate, so they show the install state at the
	 * time the screen was created and do not update after a download finishes.
	 */
	private void initView(){
		flash_btn=(TextView)findViewById(R.id.flash_btn);
		wps_btn=(TextView)findViewById(R.id.wps_btn);
		if(isInstalled("com.adobe.flashplayer")){
			flash_btn.setText("已经安装");
		}else{
			flash_btn.setText("下载安装");
		}
		if(isInstalled("cn.wps.moffice")){
			wps_btn.setText("已经安装");
		}else{
			wps_btn.setText("下载安装");
		}
	}
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not on the device. The
	 * catch turns that into a null PackageInfo, so the result is true only when the lookup
	 * succeeds.
	 */
	public boolean isInstalled(String pkg) {
	    PackageInfo packageInfo = null;
	    try {
	        packageInfo = ToolsActivity.this
	                .getPackageManager().getPackageInfo(pkg, 0);
	    } catch (PackageManager.NameNotFoundException e) {
	        packageInfo = null;
	        e.printStackTrace();
	    }
	    if (packageInfo == null) {
	        return false;
	    } else {
	        return true;
	    }
	}
	
}

/*
 * Static helpers for Android screens: creating a bitmap, reading device identifiers, checking
 * network state and the foreground package, showing a one-button message dialog, and checking
 * user-name and password text. The two dialog helpers share the static dialog field, and each call
 * overwrites it before showing. The other helpers read system services or their arguments
 * directly.
 */
package com.lorvaro.Util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.lorvaro.wedgit.CustomAlertDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIUtil {
	static int count = 0;
	static CustomAlertDialog dialog;

	
	public static Bitmap createCanvas(int width, int height) {
		// ARGB_4444 stores each pixel in 16 bits, half the memory of ARGB_8888, at the cost of
		// colour depth.
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

		return bm;
	}

	public static String getDeviceId(Activity context) {
		TelephonyManager tm = (TelephonyManager) context.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		return deviceId;
	}

	public static String getDeviceMacAddress(Context context) {

		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static boolean isConnectInternet(Activity context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives false; otherwise the result is whether that network is
		// available, not whether it is connected.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	public static boolean isTopActivy(String cmdName, Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Activity.ACTIVITY_SERVICE);
		// Only the top task is checked. A prefix match means "com.lorvaro" also matches a package
		// named "com.fdwx".
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		// getRunningTasks(1) returns at most the top task; an empty list gives false instead of an
		// index error.
		return (tasksInfo.size() > 0)
				&& (tasksInfo.get(0).topActivity.getPackageName()
						.startsWith(cmdName));
	}

	public static boolean isWifi(Activity context) {

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		// Wi-Fi counts only when the active network is connected; a connected mobile network gives
		// false.
		if (activeInfo != null && activeInfo.isConnected()) {
			return activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return false;

	}

	/**
	 * Shows a cancelable dialog whose single button closes it; showMsgDialogs does the same with a
	 * different button label.
	 */
	public static void showMsgDialog(Context context, String msg) {
		
		// dialog is static and shared with showMsgDialogs. Each call replaces it, so the button
		// dismisses whichever dialog was shown last.
		dialog = new CustomAlertDialog(context);
		dialog.setTitle("乐辅通");
		dialog.setMessage(msg);
		dialog.setOnPositiveButton("返回",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
		dialog.setCancelable(true);
		dialog.show();
}
	
	public static void showMsgDialogs(Context context, String msg) {
		
		dialog = new CustomAlertDialog(context);
		dialog.setTitle("乐辅通");
		dialog.setMessage(msg);
		dialog.setOnPositiveButton("确定",                 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setCancelable(true);
		dialog.show();
}
	/**
	 * Same test as the static isConnectInternet, but it accepts any Context and needs a UIUtil
	 * instance to call.
	 */
	public boolean isConnectInternet(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();

		}
		return false;
	}
	
			public static boolean check_name(String username){
			// Accepts one or more ASCII letters, digits or CJK ideographs from U+4E00 to U+9FA5;
			// an empty name fails because of the plus.
			String regex="([a-z]|[A-Z]|[0-9]|[\\u4e00-\\u9fa5])+";
			Pattern p=Pattern.compile(regex);
			Matcher m=p.matcher(username);
			return m.matches();
			}
			
			public static boolean check_pwd(String pwd){
			// Narrower than check_name: only ASCII letters and digits, at least one, so spaces,
			// symbols and Chinese characters are rejected.
			String regex="([a-z]|[A-Z]|[0-9])+";
			Pattern p=Pattern.compile(regex);
			Matcher m=p.matcher(pwd);
			return m.matches();
			}
}

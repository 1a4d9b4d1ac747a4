/*
 * A started service that, once execute() is called, posts a persistent notification and runs a
 * background thread that polls the server every sleepTimes milliseconds. Each pass checks for
 * answered questions, but only when not paused and a network is active, and then checks login
 * state whenever a network is active. The first failed login check starts a detectLogin thread,
 * which fetches the server time and broadcasts a logout intent carrying it. onUnbind or onDestroy
 * set isStop, so the loop ends after its current pass, and remove the notification. The pause flag
 * and interval are static and shared by every instance.
 */
package com.lorvaro;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;
import com.dravoRix.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AppStatusServices extends Service {
	/**
	 * Written by the lifecycle callbacks on the main thread and read by the polling thread;
	 * volatile makes the change visible so the loop exits at its next check.
	 */
	private volatile boolean isStop = false;
	/**
	 * Only suppresses checkAnswer; the login check still runs while paused.
	 */
	private static boolean pause = false;
	/**
	 * Interval in milliseconds (180000 = 3 minutes); being static, a new value from setSleepTimes
	 * takes effect at the polling thread's next sleep.
	 */
	private static int sleepTimes = 180000;
	private final IBinder binder = new MyBinder();
	private static Context context = null;
	/**
	 * detectLogin starts only while this is 1 and it is then raised to 2, so at most one logout
	 * broadcast is sent per service instance.
	 */
	private int i = 1;
	private boolean res = true;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Lets clients bound in the same process reach this service instance directly.
	 */
	public class MyBinder extends Binder {
		AppStatusServices getService() {
			return AppStatusServices.this;
		}
	}

	public static int getSleepTimes() {
		return sleepTimes;
	}

	public static void setSleepTimes(int sleepTimes) {
		AppStatusServices.sleepTimes = sleepTimes;
	}

	public static boolean isPause() {
		return pause;
	}

	public static void setPause(boolean pause) {
		AppStatusServices.pause = pause;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onUnbind(android.content.Intent)
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		isStop = true;
		removeNotification();
		return super.onUnbind(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isStop = true;
		removeNotification();
	}

	/**
	 * Starts or re-delivers to the service only; polling begins when execute() is called.
	 */
	static void startservice(Context ctx) {
		context = ctx;
		Intent iService = new Intent(ctx, AppStatusServices.class);
		iService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startService(iService);
	}

	static void stopservice(Context ctx) {
		Intent iService = new Intent(ctx, AppStatusServices.class);
		iService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.stopService(iService);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public void removeNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Tag "lft" and id 0 must match the notify call in showNotification, or the ongoing
		// notification is left behind.
		notificationManager.cancel("lft", 0);
	}

	public void showNotification() {

		String uName = new UserConfig(this).getString("user_name");
		
		NotificationManager ntfManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// 设置通知的事件消息  
        CharSequence contentTitle = "乐辅通"; // 通知栏标题  
        CharSequence contentText = "乐辅通用户" + SystemConfig.XXT_NAME + "在线！"; // 通知栏内容  
        // The ticker names the stored user, while the expanded text uses SystemConfig.XXT_NAME.
        Notification notification = new Notification(R.drawable.application, "乐辅通用户"+uName+"上线！", 
        		System.currentTimeMillis()); // 通知栏显示所用到的图标资源 

        // ONGOING and NO_CLEAR keep the user from dismissing it, so only removeNotification clears
        // it.
        notification.flags |=Notification.FLAG_ONGOING_EVENT;
        notification.flags |=Notification.FLAG_NO_CLEAR;
        notification.flags |=Notification.FLAG_SHOW_LIGHTS;   
        notification.defaults = Notification.DEFAULT_LIGHTS; 
        
        // 设置通知开关 
        notification.ledARGB = Color.BLUE;  
        notification.ledOnMS =5000; //闪光时间，毫秒  
        
        // 设置通知的点击消息  
        Intent notificationIntent = new Intent(AppStatusServices.this, HallActivity.class); // 点击该通知后要跳转的Activity  
        notificationIntent.setAction(Intent.ACTION_MAIN);  
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
        // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse one PendingIntent and
        // refresh its contents instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(AppStatusServices.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
        notification.setLatestEventInfo(AppStatusServices.this, contentTitle, contentText, contentIntent); 
        
        ntfManager.notify("lft", 0, notification);
	}

	public void execute() {
		
		showNotification();
		
		new Thread() {
			public void run() {
				// isStop is tested only here, so a stop during the sleep is noticed up to
				// sleepTimes later.
				while (!isStop) {
					try {
						// check question
						if (isPause() == false && isConnectInternet()) {
							checkAnswer();
						}
						//check login state
						if (isConnectInternet()) {
							// checkLogin reports true when the request fails, so network or
							// parsing errors never trigger the logout path.
							res = checkLogin();
							System.out.println("返回值" + res);
							if (res == false && i == 1) {
								detectLogin dt = new detectLogin();
								dt.start();
								i++;
							}

						}
						// 等待下一次检查
						Thread.sleep(sleepTimes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

	}

	/**
	 * Returns false when there is no active network at all, otherwise that network's availability.
	 */
	public boolean isConnectInternet() {
		boolean isConnect = false;
		ConnectivityManager conManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			isConnect = networkInfo.isAvailable();
		}
		return isConnect;
	}

	public String getProperties(String key) {
		String ss = new UserConfig(this).getString(key);
		return ss;
	}

	/**
	 * Sends the stored user name, the Wi-Fi MAC address and type "android" to the detectLogin
	 * endpoint and returns the server's success flag; any exception keeps the default true.
	 */
	public boolean checkLogin() {
		boolean result = true;
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
        WifiInfo info = wifi.getConnectionInfo();  
        String macadd = info.getMacAddress();
		

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", this
				.getProperties("user_name")));
		params.add(new BasicNameValuePair("deviceMacAddr", macadd));
		params.add(new BasicNameValuePair("type", "android"));

		try {
			JSONObject json = HttpJson.getJson("detectLogin", params);
			result = json.getBoolean("success");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
	/**
	 * Queries checkQuestion with productType "1"; a positive count sends two broadcasts, a bare
	 * "has" action and one to HallActivity carrying the count as answernum, while zero or less
	 * sends nothing.
	 */
	public void checkAnswer() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", new UserConfig(this).getString("user_name")));
		params.add(new BasicNameValuePair("productType", "1"));
		try {
			JSONObject json = HttpJson.getJson("checkQuestion", params);
			int result = json.getInt("result");
			if (result > 0) {
				Intent mIntent = new Intent("has");
				sendBroadcast(mIntent);
				Intent mIn = new Intent(HallActivity.BROADCAST_HANANSWER);
				mIn.putExtra("answernum", result);
				sendBroadcast(mIn);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the server time to stamp the logout notice sent to HallActivity, falling back to the
	 * device clock in HH:mm when the reply is empty.
	 */
	class detectLogin extends Thread {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("format",
					"yyyy年MM月dd日 HH:mm EEEE"));

			try {
				String result = HttpJson.getJsonStr(SystemConfig.WEB_SERVER_URL,"getTime",
						params);
				if (result == null || result.equals("")) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"HH:mm");
					Date curDate = new Date(System.currentTimeMillis());
					Intent intent = new Intent(HallActivity.BROADCAST_LOGINOUT);
					intent.putExtra("time", formatter.format(curDate));
					sendBroadcast(intent);
				} else {
					Intent intent = new Intent(HallActivity.BROADCAST_LOGINOUT);
					// The requested pattern yields three space-separated fields (date, HH:mm,
					// weekday), so index 1 is the HH:mm time, the same form as the local fallback.
					intent.putExtra("time", result.split(" ")[1]);
					sendBroadcast(intent);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}

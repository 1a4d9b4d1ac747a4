/*
 * Stand-in for com.iflytek.cloud.SpeechUtility of the iFlytek MSC speech SDK, which can't be had
 * here. It exists once an SDK object has been made with a Context, and tells whether the speech
 * service app (语音+), which local synthesis needs, is installed on the device.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.content.pm.PackageManager;

public class SpeechUtility {

	/** The package of the speech service app. */
	static final String SERVICE_PACKAGE = "com.iflytek.speechcloud";

	private static SpeechUtility utility;

	private final Context context;

	private SpeechUtility(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Initialises the SDK with the app's parameters ("appid=…"). */
	public static synchronized SpeechUtility createUtility(Context context, String params) {
		init(context);
		return utility;
	}

	static synchronized void init(Context context) {
		utility = new SpeechUtility(context);
	}

	public static synchronized SpeechUtility getUtility() {
		return utility;
	}

	public boolean checkServiceInstalled() {
		try {
			context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

/*
 * Stand-in for com.weibo.sdk.android.Weibo of the Sina Weibo Android SDK v2, which can't be had
 * here: the SDK's entry point, holding the app key and the redirect URL of the app's sign-in.
 */
package com.weibo.sdk.android;

public class Weibo {

	private static Weibo instance;

	String appKey;
	String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
}

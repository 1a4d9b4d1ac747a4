/*
 * Stand-in for com.weibo.sdk.android.sso.SsoHandler of the Sina Weibo Android SDK v2, which can't
 * be had here. Single sign-on through the Weibo client app: authorize() opens the client's sign-in
 * screen for a result, and authorizeCallBack() hands the client's answer ("access_token",
 * "expires_in", "uid", or "error") to the listener. Without the client, it reports a WeiboException.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

public class SsoHandler {

	public static final String CLIENT_PACKAGE = "com.sina.weibo";
	public static final String CLIENT_ACTIVITY = "com.sina.weibo.SSOActivity";
	public static final int REQUEST_CODE = 32973;

	private final Activity activity;
	private final Weibo weibo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent();
		intent.setClassName(CLIENT_PACKAGE, CLIENT_ACTIVITY);
		intent.putExtra("appKey", weibo.getAppKey());
		intent.putExtra("redirectUri", weibo.getRedirectUrl());
		intent.putExtra("packagename", activity.getPackageName());
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			listener.onWeiboException(new WeiboException("未安装新浪微博客户端"));
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		String error = data == null ? null : data.getStringExtra("error");
		if (error != null) {
			listener.onError(new WeiboDialogError(error));
		} else if (resultCode == Activity.RESULT_OK && data != null) {
			listener.onComplete(data.getExtras());
		} else {
			listener.onCancel();
		}
	}
}

/*
 * Stand-in for com.weibo.sdk.android.sso.SsoHandler of the Sina Weibo Android SDK v2, which can't
 * be had here. Single sign-on through a sign-in app: authorize() asks for the stand-in's own action
 * SIGN_IN for a result, with the app key and redirect URL the app gave, and authorizeCallBack() hands
 * the answer ("access_token", "expires_in", "uid", or "error") to the listener. With no app that
 * takes the action, it reports a WeiboException.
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

	public static final String SIGN_IN = "com.weibo.sdk.android.sso.SIGN_IN";
	public static final int REQUEST_CODE = 1701;

	private final Activity activity;
	private final Weibo weibo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent(SIGN_IN);
		intent.putExtra("key", weibo.getAppKey());
		intent.putExtra("redirect", weibo.getRedirectUrl());
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			listener.onWeiboException(new WeiboException("没有可用的登录应用"));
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

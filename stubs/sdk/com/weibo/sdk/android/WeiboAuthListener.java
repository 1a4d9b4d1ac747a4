/*
 * Stand-in for com.weibo.sdk.android.WeiboAuthListener of the Sina Weibo Android SDK v2, which
 * can't be had here: the outcome of a sign-in.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	/** Signed in: values hold "access_token", "expires_in" and "uid". */
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}

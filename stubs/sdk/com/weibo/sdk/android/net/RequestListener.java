/*
 * Stand-in for com.weibo.sdk.android.net.RequestListener of the Sina Weibo Android SDK v2, which
 * can't be had here: the outcome of an API call, reported on the calling worker thread.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}

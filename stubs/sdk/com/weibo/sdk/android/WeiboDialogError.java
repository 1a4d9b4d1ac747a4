/*
 * Stand-in for com.weibo.sdk.android.WeiboDialogError of the Sina Weibo Android SDK v2, which
 * can't be had here: an error that the sign-in page reported.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}

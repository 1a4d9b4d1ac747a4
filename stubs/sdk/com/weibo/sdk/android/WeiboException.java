/*
 * Stand-in for com.weibo.sdk.android.WeiboException of the Sina Weibo Android SDK v2, which can't
 * be had here: a failed sign-in or API call, with the server's status code.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public WeiboException(String message) {
		this(message, -1);
	}

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}

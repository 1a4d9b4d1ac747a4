/*
 * Stand-in for com.weibo.sdk.android.Oauth2AccessToken of the Sina Weibo Android SDK v2, which
 * can't be had here: an access token and the time it expires (expires_in seconds from now).
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private final String token;
	private long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		if (expiresIn != null && !expiresIn.equals("0")) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	/** A token that is there and not expired (0 means it never expires). */
	public boolean isSessionValid() {
		return token != null && token.length() > 0
				&& (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}

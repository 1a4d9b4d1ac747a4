package com.weibo.sdk.android.keep;

/**
 * The Weibo account bound to the user: its name, access token and expiry time, as UserConfig keeps them.
 */
public class MyOauth2AccessToken {

	private String weiboName;
	private String token;
	private long expiresTime;

	public MyOauth2AccessToken() {
	}

	public MyOauth2AccessToken(String weiboName) {
		this.weiboName = weiboName;
	}

	public String getWeiboName() {
		return weiboName;
	}

	public void setWeiboName(String weiboName) {
		this.weiboName = weiboName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}

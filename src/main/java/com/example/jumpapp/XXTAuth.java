package com.example.jumpapp;

/**
 * The answer of the 校讯通 authorisation: result 1 when it was granted, 0 when it was not, and the
 * token it granted.
 */
public class XXTAuth {

	private int result;
	private String token;

	public XXTAuth() {
	}

	public int getresult() {
		return result;
	}

	public void setresult(int result) {
		this.result = result;
	}

	public String gettoken() {
		return token;
	}

	public void settoken(String token) {
		this.token = token;
	}
}

/*
 * Stand-in for com.iflytek.cloud.SpeechError of the iFlytek MSC speech SDK, which can't be had
 * here: the error a speech callback reports (null when there was none).
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public SpeechError() {
		errorCode = 0;
	}

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

/*
 * Stand-in for the iFlytek MSC speech SDK (not served by any registry): a dictation result, the
 * JSON text {"ws":[{"cw":[{"w":"word"}]}, ...]}.
 */
package com.iflytek.cloud;

public class RecognizerResult {

	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}

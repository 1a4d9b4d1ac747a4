/*
 * Stand-in for com.iflytek.cloud.InitListener of the iFlytek MSC speech SDK, which can't be had
 * here: the engine-ready callback.
 */
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}

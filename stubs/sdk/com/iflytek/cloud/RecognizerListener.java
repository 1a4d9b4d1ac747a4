/*
 * Stand-in for the iFlytek MSC speech SDK (not served by any registry): the dictation callbacks.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {

	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onResult(RecognizerResult results, boolean isLast);

	void onVolumeChanged(int volume);

	void onError(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}

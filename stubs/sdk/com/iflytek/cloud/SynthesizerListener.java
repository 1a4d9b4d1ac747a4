/*
 * Stand-in for com.iflytek.cloud.SynthesizerListener of the iFlytek MSC speech SDK, which can't be
 * had here: what a synthesizer reports while it reads a text aloud.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {

	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakResumed();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onSpeakProgress(int percent, int beginPos, int endPos);

	void onCompleted(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}

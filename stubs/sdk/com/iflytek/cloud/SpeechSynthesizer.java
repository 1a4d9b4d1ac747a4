/*
 * Stand-in for com.iflytek.cloud.SpeechSynthesizer (text to speech) of the iFlytek MSC speech SDK,
 * which can't be had here. It makes no sound: it "reads" the text it is given one character at a
 * time on a worker thread, at the pace of the "speed" parameter, and reports begin, buffer and
 * speaking progress and completion to the listener on the main thread. It logs what it reads
 * under the tag SpeechSynthesizer.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

	private static final String TAG = "SpeechSynthesizer";

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	private Thread speaking;

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		SpeechUtility.init(context);
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		synthesizer.main.post(new Runnable() {
			@Override
			public void run() {
				listener.onInit(ErrorCode.SUCCESS);
			}
		});
		return synthesizer;
	}

	public synchronized boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public synchronized void startSpeaking(final String text, final SynthesizerListener listener) {
		stopSpeaking();
		final long pause = 1000L / Math.max(1, number("speed", 50));
		Log.i(TAG, "speak: " + text);
		speaking = new Thread("tts") {
			@Override
			public void run() {
				report(this, listener, -1, text.length());
				for (int i = 1; i <= text.length(); i++) {
					try {
						Thread.sleep(pause);
					} catch (InterruptedException e) {
						return;
					}
					report(this, listener, i, text.length());
				}
				Log.i(TAG, "done: " + text);
				report(this, listener, text.length() + 1, text.length());
			}
		};
		speaking.start();
	}

	public synchronized void stopSpeaking() {
		if (speaking != null) {
			speaking.interrupt();
			speaking = null;
		}
	}

	public void destroy() {
		stopSpeaking();
	}

	/** Posts one report of the given thread, unless it has been stopped by then: begin (-1), progress, completion (length + 1). */
	private void report(final Thread from, final SynthesizerListener listener, final int pos, final int length) {
		main.post(new Runnable() {
			@Override
			public void run() {
				synchronized (SpeechSynthesizer.this) {
					if (speaking != from) {
						return;
					}
				}
				if (pos < 0) {
					listener.onSpeakBegin();
				} else if (pos > length) {
					listener.onCompleted(null);
				} else {
					int percent = length == 0 ? 100 : pos * 100 / length;
					listener.onBufferProgress(100, 0, length, null);
					listener.onSpeakProgress(percent, 0, pos);
				}
			}
		});
	}

	private int number(String key, int fallback) {
		try {
			return Integer.parseInt(params.get(key));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}

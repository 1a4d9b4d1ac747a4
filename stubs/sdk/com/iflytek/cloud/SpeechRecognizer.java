/*
 * Stand-in for the iFlytek MSC speech SDK (not served by any registry). There is no microphone or
 * speech cloud here: what is "spoken" is the text of the setting iflytek.speech.text (a system
 * property that a run or test supplies), delivered one character a word, in the form that
 * JsonParser reads. With no text set, listening ends in the stand-in's own no-speech error.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

	public static final String SPOKEN_TEXT = "iflytek.speech.text";

	/** The stand-in's error code of a dictation that heard nothing. */
	public static final int ERROR_NO_SPEECH = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean listening;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		final SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			recognizer.handler.post(new Runnable() {
				public void run() {
					listener.onInit(ErrorCode.SUCCESS);
				}
			});
		}
		return recognizer;
	}

	/** There is no engine here to tune: language, accent and end-point settings change nothing. */
	public void setParameter(String key, String value) {
	}

	public int startListening(final RecognizerListener listener) {
		listening = true;
		handler.post(new Runnable() {
			public void run() {
				if (!listening) {
					return;
				}
				listening = false;
				listener.onBeginOfSpeech();
				String text = System.getProperty(SPOKEN_TEXT, "");
				listener.onEndOfSpeech();
				if (text.isEmpty()) {
					listener.onError(new SpeechError(ERROR_NO_SPEECH, "没有听到说话"));
				} else {
					listener.onResult(toResult(text), true);
				}
			}
		});
		return ErrorCode.SUCCESS;
	}

	public void cancel() {
		listening = false;
	}

	public void destroy() {
		listening = false;
	}

	/** The result JSON, {"ws":[{"cw":[{"w":...}]}, ...]}, with each character as one word. */
	static RecognizerResult toResult(String text) {
		try {
			JSONArray ws = new JSONArray();
			for (int i = 0; i < text.length(); i++) {
				JSONObject cw = new JSONObject().put("w", text.substring(i, i + 1));
				ws.put(new JSONObject().put("cw", new JSONArray().put(cw)));
			}
			return new RecognizerResult(new JSONObject().put("ws", ws).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

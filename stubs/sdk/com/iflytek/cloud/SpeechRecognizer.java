/*
 * Stand-in for the iFlytek MSC speech SDK (not served by any registry). There is no microphone or
 * speech cloud here: what is "spoken" is the text of the setting iflytek.speech.text (a system
 * property that a run or test supplies), delivered word by word in the result format of the real
 * SDK. With no text set, listening ends in an error, as silence would.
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

	/** Error code of a dictation that heard nothing. */
	public static final int ERROR_NO_SPEECH = 10118;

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
					listener.onError(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦"));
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

	/** The result JSON with each character as one word, as dictation returns Chinese. */
	static RecognizerResult toResult(String text) {
		try {
			JSONArray ws = new JSONArray();
			for (int i = 0; i < text.length(); i++) {
				JSONObject cw = new JSONObject().put("w", text.substring(i, i + 1)).put("sc", 0);
				ws.put(new JSONObject().put("bg", i).put("cw", new JSONArray().put(cw)));
			}
			return new RecognizerResult(new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

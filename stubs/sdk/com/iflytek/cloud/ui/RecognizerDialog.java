/*
 * Stand-in for the iFlytek MSC speech SDK (not served by any registry): the dictation dialog. It
 * shows "请说话…" while it listens through the stand-in SpeechRecognizer (which takes the spoken
 * text from the setting iflytek.speech.text), then hands the result or the error to its listener
 * and closes.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog extends Dialog {

	private final SpeechRecognizer recognizer;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		super(context);
		recognizer = SpeechRecognizer.createRecognizer(context, initListener);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("语音输入");
		TextView prompt = new TextView(getContext());
		prompt.setText("请说话…");
		prompt.setPadding(40, 40, 40, 40);
		setContentView(prompt);
	}

	@Override
	public void show() {
		super.show();
		recognizer.startListening(new RecognizerListener() {
			public void onBeginOfSpeech() {
			}

			public void onEndOfSpeech() {
			}

			public void onResult(RecognizerResult results, boolean isLast) {
				dismiss();
				if (listener != null) {
					listener.onResult(results, isLast);
				}
			}

			public void onVolumeChanged(int volume) {
			}

			public void onError(SpeechError error) {
				dismiss();
				if (listener != null) {
					listener.onError(error);
				}
			}

			public void onEvent(int eventType, int arg1, int arg2, android.os.Bundle obj) {
			}
		});
	}
}

/*
 * Stand-in for the iFlytek MSC speech SDK (not served by any registry): the parameter keys the app
 * sets on the recognizer.
 */
package com.iflytek.cloud;

public class SpeechConstant {

	public static final String PARAMS = "params";
	public static final String LANGUAGE = "language";
	public static final String ACCENT = "accent";
	public static final String VAD_BOS = "vad_bos";
	public static final String VAD_EOS = "vad_eos";
	public static final String ASR_PTT = "asr_ptt";
}

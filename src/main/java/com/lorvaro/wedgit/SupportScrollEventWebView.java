package com.lorvaro.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that the answer, paper, search and book pages are shown in.
 */
public class SupportScrollEventWebView extends WebView {

	public SupportScrollEventWebView(Context context) {
		super(context);
	}

	public SupportScrollEventWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

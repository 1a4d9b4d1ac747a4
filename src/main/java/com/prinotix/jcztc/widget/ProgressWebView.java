/*
 * A WebView that adds a horizontal ProgressBar as a child and installs its own WebChromeClient.
 * That client shows load progress on the bar and forwards page titles to a hosting BasicActivity.
 * Another setWebChromeClient call replaces the client, so both behaviors stop.
 */
package com.prinotix.jcztc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.prinotix.sjzx.BasicActivity;

/**
 * A WebView with a thin progress bar along its top while a page loads; the page's title goes to
 * the hosting screen's setTitle(String).
 */
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView's own LayoutParams take width, height, x and y, so the bar is full width and 6
		// px tall at the top-left.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
		addView(progressbar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides once loading reaches 100 and shows again when a new load reports
				// less.
				progressbar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
				progressbar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The title is dropped when the view's context is not a BasicActivity.
				if (getContext() instanceof BasicActivity) {
					((BasicActivity) getContext()).setTitle(title);
				}
				super.onReceivedTitle(view, title);
			}
		});
	}
}

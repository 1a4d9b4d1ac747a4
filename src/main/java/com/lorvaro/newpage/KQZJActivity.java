/*
 * Shows a bundled HTML page in a WebView with JavaScript on, and exposes an object to that page
 * under the name "fdw". Its page-callable methods open either WeikeActivity or
 * Answer_JuanActivity, passing the page's url as the "url" extra.
 */
package com.lorvaro.newpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.WeikeActivity;
import com.dravoRix.R;

public class KQZJActivity extends Activity{
   WebView webview;
   Typeface tf;
   String fontPath = "txt/kai.ttf";
   TextView juan_content;
   LinearLayout one,two,three,four,five;
   @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.top_right);
		
		webview = (WebView)findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // The page calls these methods through the name "fdw", so renaming it breaks the page's
        // calls.
        webview.addJavascriptInterface(new myJavaScript(), "fdw");
		webview.setBackgroundColor(Color.WHITE);
		webview.loadUrl("file:///android_asset/zongjie/zongjie.html");
	}
   /**
    * Each method starts a new activity per call, so repeated taps stack screens.
    */
   class myJavaScript{
		public void openWeiKe(String url) {
			Intent intent = new Intent(KQZJActivity.this, WeikeActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
		public void openPaper(String url){
			Intent intent = new Intent(KQZJActivity.this, Answer_JuanActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}
}

/*
 * Searches the OCR server with a text key and shows the returned HTML in a WebView. On create the
 * intent's "key" is searched at once. The search button searches the edited text, and the "more"
 * area hides itself and searches the same key again with a larger count. SearchTask posts
 * MSG_LOADING to the handler from the background thread, and on success MSG_RESULT carries the
 * HTML to be loaded; a null result opens a dialog that closes the screen. The page can call back
 * through the "android" bridge to open an answer screen.
 */
package com.lorvaro.newpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.lorvaro.NewAnswerActivity;
import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.dravoRix.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("SetJavaScriptEnabled")
public class SoundActivity extends Activity {

	SupportScrollEventWebView web_search;
	EditText text_soundResult;
	private static final int MSG_LOADING = 0;
	private static final int MSG_RESULT = 17;
	User user;
	CustomAlertDialog dialog;
	String key;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_sound);
		ExitApplication.getInstance().addActivity(this);
		// FLAG_KEEP_SCREEN_ON屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
		// Must be created before startOPEN runs, because SearchTask sends its messages to this
		// handler.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_LOADING:
					// The spinner is made here, on the UI thread; MSG_LOADING is queued before the
					// request starts, so it is handled before MSG_RESULT on the same handler and
					// pd exists when dismissed.
					pd = new ProgressDialog(SoundActivity.this);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage("玩命加载中...");
					pd.setCancelable(false);
					pd.show();
					break;
				case MSG_RESULT:
					pd.dismiss();
					web_search.loadDataWithBaseURL(
							"http://search.example:9096/OCR-Search",
							msg.obj.toString(), "text/html", "UTF-8", "");
					break;
				}
			}
		};
		startOPEN();
	}

	public void init() {
		web_search = (SupportScrollEventWebView) findViewById(R.id.sound_web_search);
		text_soundResult = (EditText) findViewById(R.id.sound_text_soundResult);
		web_search.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = web_search.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		web_search.addJavascriptInterface(new AndroidBridge(), "android");
		web_search.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants geolocation to the requesting origin for this request only, without
				// retaining the decision.
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Scales the page's 0 to 100 progress to the window's 0 to 10000 range, e.g. 50
				// becomes 5000.
				SoundActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
						newProgress * 100);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	}

	public void startOPEN() {
		key = getIntent().getStringExtra("key");
		text_soundResult.setText(key);
		Log.d("sound", "sound:"+key);
		// The first search uses count "5"; the button uses "2" and the "more" action "10".
		SearchTask search = new SearchTask("2", "search", "5", key);
		search.execute();
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.sound_btn_search:
			// The search button uses the edited text and stores it in key, so a later "more"
			// repeats that text.
			key = text_soundResult.getText().toString();
			SearchTask search = new SearchTask("2", "search", "2", key);
			search.execute();
			break;
		case R.id.sound_lay_more:
			// The "more" area hides itself so that the larger search runs only once.
			findViewById(R.id.sound_lay_more).setVisibility(View.GONE);
			search = new SearchTask("2", "search", "10", key);
			search.execute();
			break;
		}
	}

	/**
	 * 安卓与JS交互
	 * 
	 */
	private class AndroidBridge {
		@JavascriptInterface
		public void openQuest(String fileName, String questTyle) {
			if (UIConnect.IsConnect(SoundActivity.this)) {
				Intent intent = new Intent(SoundActivity.this,
						NewAnswerActivity.class);
				intent.putExtra("cmd", "soundAnswer");
				intent.putExtra("fileName", fileName);
				intent.putExtra("questTyle", questTyle);
				intent.putExtra("source", "2");
				startActivity(intent);
			} else {
				UIConnect.configWifi_eixt(SoundActivity.this);
			}
		}
	}
	
	public void showMessageDialog(String str) {
	    dialog = new CustomAlertDialog(SoundActivity.this);
	    dialog.setTitle(SoundActivity.this.getString(com.edmodo.cropper.R.string.app_name));
	    // Not cancelable, so only the button closes it, and that also finishes the activity.
	    dialog.setCancelable(false);
	    dialog.setMessage(str);
	    dialog.setOnPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				dialog.dismiss();
			}
		});
        dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	Handler handler;
	private ProgressDialog pd;

	/**
	 * 搜索题目
	 * 
	 */
	class SearchTask extends AsyncTask<String, Integer, String> {

		Message msg = null;
		String stype, action, number,key;

		public SearchTask(String stype, String action, String number,String key) {
			this.stype = stype;
			this.action = action;
			this.number = number;
			this.key=key;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				msg = new Message();
				msg.what = MSG_LOADING;
				handler.sendMessage(msg);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("stype", this.stype));
				param.add(new BasicNameValuePair("num", this.number));
				param.add(new BasicNameValuePair("key", this.key));
				param.add(new BasicNameValuePair("sbj", "11111"));
				param.add(new BasicNameValuePair("checkErr ", "0"));
				return HttpJson.getJsonStr(SystemConfig.ocrServer, this.action,param);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
		};

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onCancelled() {
		};

		protected void onPostExecute(String result) {
			// A null result, whether from no response or a caught exception, shows the dialog and
			// the spinner is left as it is.
			if (result != null) {
				msg = new Message();
				msg.what = MSG_RESULT;
				msg.obj = result;
				handler.sendMessage(msg);
			}else{
				showMessageDialog("未找到搜索结果，请检查网络。");
			}
		}

	}

}

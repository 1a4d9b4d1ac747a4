package com.lorvaro.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvaro.Util.Base64;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;
import com.dravoRix.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Shows an image and an explanation fetched from the server for the id passed in the "open"
 * bundle.
 */
public class TransErrorActivity extends Activity {
	TouchImageView touchImageview;
	TextView errorShow;	// the error is shown in
	TextView error_text; // the title from local

	Handler handler;
	String title;
	private ProgressDialog pd;
	/**
	 * Handler message codes: MSG_SHOW_PROGRESS shows the progress spinner, MSG_DISMISS_PROGRESS dismisses it.
	 */
	private static final int MSG_SHOW_PROGRESS = 0; // open pd
	private static final int MSG_DISMISS_PROGRESS = 17; // close pd

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cannot_trans_activity);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 设置常亮

		errorShow = (TextView) this.findViewById(R.id.error_show);
		error_text = (TextView) this.findViewById(R.id.error_text);
		touchImageview = (TouchImageView) this.findViewById(R.id.myimageview);
		Bundle bundle = getIntent().getBundleExtra("open");
		title = bundle != null ? bundle.getString("title") : null;
		error_text.setText(title);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_PROGRESS:
					pd = new ProgressDialog(TransErrorActivity.this);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Not cancelable, so the spinner stays until a MSG_DISMISS_PROGRESS message arrives.
					pd.setCancelable(false);
					pd.show();
					break;

				case MSG_DISMISS_PROGRESS:
					// Relies on MSG_SHOW_PROGRESS being handled first: MSG_SHOW_PROGRESS is queued from doInBackground before
					// it returns, and MSG_DISMISS_PROGRESS only from onPostExecute afterwards, so show precedes
					// dismiss on the main thread.
					pd.dismiss();
					break;

				default:
					break;
				}
			}

		};
		if (bundle != null)
		{
			if (bundle.getString("cmd").equals("openScjAnswer")) { // 打开扫一扫解析结果
				String id = bundle.getString("id");
				loadSCJAnswerFromCloud load = new loadSCJAnswerFromCloud();
				load.execute(id);

			}

		}

	}

	public void onclick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	public void openTransFailedAnswer(String imgstr, String reason)
			throws IOException {
		// The server sends the image as a Base64 string; decodeByteArray returns null when the
		// bytes are not a decodable image.
		byte[] imagebytes = Base64.decode(imgstr); // 对字符串解码得到二进制流
		Bitmap bitmap = BitmapFactory.decodeByteArray(imagebytes, 0,
				imagebytes.length);

		touchImageview.setImage(bitmap);

		errorShow.setText(reason);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		// Back finishes the activity and still passes the key on to default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes the id as args[0]; the result is the JSON response as text, or null on any failure.
	 */
	class loadSCJAnswerFromCloud extends AsyncTask<String, Integer, String> {
		Message msg = null;

		// can use UI thread here
		protected void onPreExecute() {
			super.onPreExecute();

		}

		// automatically done on worker thread (separate from UI thread)
		protected String doInBackground(final String... args) {
			msg = new Message();
			msg.what = MSG_SHOW_PROGRESS;
			handler.sendMessage(msg);
			try {
				String id = args[0];
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The id is sent as the "sid" parameter.
				nvps.add(new BasicNameValuePair("sid", id));
				JSONObject json = HttpJson.get(SystemConfig.WEB_SERVER_URL
						+ "openExplainAnswer", nvps);

				return json.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any network or parse exception ends here, and onPostExecute then shows nothing.
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// can use UI thread here

		}

		// can use UI thread here
		protected void onPostExecute(final String result) {
			JSONObject json = null;
			if (result != null) {
				try {
					json = new JSONObject(result);
					openTransFailedAnswer(json.getString("imgStr"),
							json.getString("explain"));
				} catch (Exception e) {
					e.printStackTrace();
					// A missing "imgStr" or "explain", or a failed decode, hides the image view
					// and leaves the reason text unset.
					touchImageview.setVisibility(View.GONE);

				}

			}
			// Sent on every path, including a null result, so the spinner always closes.
			msg = new Message();
			msg.what = MSG_DISMISS_PROGRESS;
			handler.sendMessage(msg);
			super.onPostExecute(result);

		}

		// can use UI thread here
		protected void onCancelled() {
			super.onCancelled();
		}

	}
}

/*
 * Loads the current user's feedback entries from the server on the download thread and shows them
 * in a ListView. The thread reports through handler: first show a spinner, then either "loaded",
 * which builds the adapter from list, or "error", which shows a dialog that finishes the activity
 * when confirmed. Tapping a row passes that row's eight fields to FeedBackInfoActivity. onCreate
 * assigns handler before starting the thread, and the thread's first action is to send a message
 * through it.
 */
package com.lorvaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.MyBaseAdapter;
import com.dravoRix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FeedBackActivity extends Activity {

	ListView listV;
	/**
	 * Filled by the worker thread; the adapter is built from it only after MSG_LIST_LOADED, so the
	 * UI does not read it while it is still being filled.
	 */
	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Shared by the worker, which fills it per row, and the click listener, which reuses it for
	 * the tapped row.
	 */
	HashMap<String, Object> map;
	MyBaseAdapter adapter;
	Handler handler;
	CustomAlertDialog alertDialog;
	private static final int MSG_SHOW_PROGRESS = 0;
	private static final int MSG_LIST_LOADED = 1;
	private static final int MSG_ERROR = 2;
	private static final int MSG_DISMISS_PROGRESS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feedback);
		init();

		// The dialog lives inside the handler and is created by MSG_SHOW_PROGRESS; the other cases
		// dismiss it, relying on the worker sending that message first, and one thread's messages
		// to one handler arrive in order.
		handler = new Handler() {

			ProgressDialog progressDialog;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case MSG_SHOW_PROGRESS:
					progressDialog = new ProgressDialog(FeedBackActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在拼命加载中...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					break;

				case MSG_LIST_LOADED:
					progressDialog.dismiss();
					adapter = new MyBaseAdapter(FeedBackActivity.this, list,
							R.layout.gridview_item, new String[] { "sendtime",
									"content" }, new int[] {
									R.id.feed_date, R.id.feed_context });

					listV.setAdapter(adapter);
					break;
				case MSG_ERROR:
					// The text is either the server's "message" field or the fixed load-error
					// text.
					showMsgDialog(msg.obj.toString());
					progressDialog.dismiss();
					break;

				case MSG_DISMISS_PROGRESS:
					progressDialog.dismiss();
					break;

				}

			}

		};
		download loadinfo = new download();
		loadinfo.start();

	}

	public void init() {

		listV = (ListView) this.findViewById(R.id.feed_list);
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, matching the index in list because the adapter is
				// built from the same list.
				map = list.get(arg2);
				Intent intent = new Intent(FeedBackActivity.this,
						FeedBackInfoActivity.class);
				intent.putExtra("username", map.get("username").toString());
				intent.putExtra("answer_id", map.get("answer_id").toString());
				intent.putExtra("content", map.get("content").toString());
				intent.putExtra("sendtime", map.get("sendtime").toString());
				intent.putExtra("censortime", map.get("censortime").toString());
				intent.putExtra("censoruser", map.get("censoruser").toString());
				intent.putExtra("accept_reason", map.get("accept_reason")
						.toString());
				intent.putExtra("integration", map.get("integration").toString());
				FeedBackActivity.this.startActivity(intent);
			}
		});
	}

	private void showMsgDialog(String msg) {
		alertDialog = new CustomAlertDialog(this);
		alertDialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(true);
		alertDialog.setOnPositiveButton("确定", new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				// Confirming an error leaves this screen rather than showing an empty list.
				FeedBackActivity.this.finish();
			}
		});
		alertDialog.show();
	}

	class download extends Thread {
		/**
		 * Evaluated when the thread object is constructed, that is on the main thread in onCreate,
		 * not inside run().
		 */
		User user = new UserConfig(FeedBackActivity.this).getCurrentUser();
		Message msg = null;

		@Override
		public void run() {
			msg = new Message();
			msg.what = MSG_SHOW_PROGRESS;
			handler.sendMessage(msg);

			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("username", user.getUserName()));
				nvps.add(new BasicNameValuePair("censortime", "1"));

				JSONObject json = HttpJson.getJson(SystemConfig.WEB_SERVER_URL,
						"selectFeedback", nvps);
				// A false success flag sends MSG_ERROR with the server's own message.
				boolean flag = json.getBoolean("success");
				if (flag == true) {
					JSONArray j = json.getJSONArray("item");
					// A row missing any of the eight keys throws, jumping to the generic error;
					// rows added before it stay in list but no adapter is built.
					for (int i = 0; i < j.length(); i++) {
						JSONObject js = j.getJSONObject(i);
						map = new HashMap<String, Object>();
						map.put("username", js.getString("username"));
						map.put("answer_id", js.getString("answer_id"));
						map.put("content", js.getString("content"));
						map.put("sendtime", js.getString("sendtime"));
						map.put("censortime", js.getString("censortime"));
						map.put("censoruser", js.getString("censoruser"));
						map.put("accept_reason", js.getString("accept_reason"));
						map.put("integration", js.getString("integration"));
						list.add(map);
					}
					msg = new Message();
					msg.what = MSG_LIST_LOADED;
					handler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = MSG_ERROR;
					msg.obj = json.getString("message");
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_ERROR;
				msg.obj = "信息加载出错,请稍候再试";
				handler.sendMessage(msg);
			}
		}
	}
}

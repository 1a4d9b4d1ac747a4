/*
 * Shows the current user's plan usage. onCreate builds a main-thread Handler and starts an
 * InitInfo thread, which posts a show-progress message and fetches "planinfo_searchPlanUseOf" for
 * the user name through HttpJson.getJson. The thread then posts either the JSON reply or a
 * hide-progress message. The Handler creates the progress dialog on the first message, dismisses
 * it on the second, and fills five text views from the reply. InitView must run before the thread
 * starts, because the thread reads users.
 */
package com.lorvaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.dravoRix.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TaocanInfoActivity extends Activity {

    Button btn_back;

    TextView tc_type,tc_sum,tc_use,tc_sy,tc_cc;
    
    Handler handler;
	InitInfo init;
	
	 User users;
		private ProgressDialog progressDialog;
		
		/**
		 * Message codes 0, 1 and 2, each derived from the previous one: show progress, deliver the
		 * reply, hide progress only.
		 */
		private static final int MSG_SHOW_PROGRESS = 0;
		private static final int MSG_SHOW_INFO = MSG_SHOW_PROGRESS + 1;
		private static final int MSG_HIDE_PROGRESS = MSG_SHOW_INFO + 1;
		
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taocan);	
		InitView();
		handler = new Handler() {
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_PROGRESS:
					progressDialog = new ProgressDialog(TaocanInfoActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在拼命加载...");
					progressDialog.setCancelable(true);
					progressDialog.show();
					break;
				// The reply arrives as a JSONObject in msg.obj and is re-parsed from its string
				// form; a missing key stops filling at that field and leaves the remaining views
				// unchanged.
				case MSG_SHOW_INFO:
					// Dismissing is safe to assume here because MSG_SHOW_PROGRESS is always
					// handled first: both messages come from one thread to one handler, in order.
					progressDialog.dismiss();
					Object obj = msg.obj;
					JSONObject json;
					try {
						json = new JSONObject(obj.toString());
						tc_type.setText(json.getString("billingType"));
						tc_sum.setText(json.getString("questNum"));
						tc_use.setText(json.getString("sendQuestTotal"));
						tc_sy.setText(json.getString("surplusNum"));
						tc_cc.setText(json.getString("beyondNum"));							
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case MSG_HIDE_PROGRESS:
					progressDialog.dismiss();
					break;
				}		
				
			}
		};		
		
		// Started only after handler is assigned, since the thread posts to it at once.
		init = new InitInfo();
		init.start();
		
	}

	public void InitView(){	
		UserConfig userConfig = new UserConfig(TaocanInfoActivity.this);
		users = userConfig.getCurrentUser();
		tc_type=(TextView) findViewById(R.id.taocan_type);
		tc_sum=(TextView) findViewById(R.id.taocan_sum);
		tc_use=(TextView) findViewById(R.id.taocan_use);
		tc_sy=(TextView) findViewById(R.id.taocan_sy);
		tc_cc=(TextView) findViewById(R.id.taocan_cc);
		
		btn_back=(Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				TaocanInfoActivity.this.finish();
			}
		});
	}
	

	class InitInfo extends Thread {
		Message msg = null;
		@Override
		public void run() {
			msg = new Message();
			msg.what = MSG_SHOW_PROGRESS;
			handler.sendMessage(msg);
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userName", users.getUserName()));
				// Only the user name is sent; any exception posts MSG_HIDE_PROGRESS instead, so
				// the dialog closes and the views keep their layout text.
				JSONObject json = HttpJson.getJson("planinfo_searchPlanUseOf", params);
				msg = new Message();
				msg.what = MSG_SHOW_INFO;
    			msg.obj=json;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();            
		        msg = new Message();
		        msg.what=MSG_HIDE_PROGRESS;		        
		        handler.sendMessage(msg);
			}
		}

	}

}

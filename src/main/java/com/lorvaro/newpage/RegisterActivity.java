/*
 * Registration screen where tapping the activation area sends the entered QQ number to the web
 * server's "userActivatewithQQ" action. A worker thread does the request and reports back only
 * through Message codes posted to a Handler. The Handler runs on the main thread and shows a
 * progress dialog at start, then either a success dialog or a toast with the error text. The
 * Handler is created in onCreate after initView, and clicks cannot arrive before onCreate returns,
 * so it exists whenever the thread posts.
 */
package com.lorvaro.newpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.dravoRix.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
* 注册页面
*/
@SuppressLint("HandlerLeak")
public class RegisterActivity  extends Activity{
 	
	String TAG = "RegisterActivity";
	LinearLayout next_lay,register_jihuo;
	EditText register_username,register_qq;
	CustomAlertDialog alertDialog;
	ProgressDialog progressDialog;
	/**
	 * Created on the main thread, so handleMessage runs there; that is why dialogs are built in it
	 * rather than in the worker.
	 */
	Handler handler;
    private final static int MSG_START = 0;
    private final static int MSG_SUCCESS = 1;
    private final static int MSG_ERROR = 2;
    private final static int MSG_OTHER = 4;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.register);
    	initView();
    	handler = new Handler(){
    		@Override
			public void handleMessage(Message msg) {
    			switch (msg.what) {
				case MSG_START:
					// A new dialog per attempt; the success and error cases dismiss it, which
					// works because MSG_START is always queued first from the same thread.
					progressDialog = new ProgressDialog(RegisterActivity.this);
	        		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        		progressDialog.setMessage("正在注册...");
	        		progressDialog.setCancelable(true);
	        		progressDialog.show();
					break;
				case MSG_SUCCESS:  
					progressDialog.dismiss();
					alertDialog = new CustomAlertDialog(RegisterActivity.this);
					alertDialog.setTitle(RegisterActivity.this.getString(R.string.app_name));
					alertDialog.setCancelable(true);
					alertDialog.setMessage("恭喜您已注册成功！\n\n现在只需要激活就可以适用！");
					// The button only closes the dialog.
					alertDialog.setOnPositiveButton("立即激活", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
					break;
				case MSG_ERROR:
					progressDialog.dismiss();
					// For MSG_ERROR, msg.obj carries the text to show.
					Toast.makeText(RegisterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
    		}
		};
    }
    public void initView(){
    	next_lay = (LinearLayout) findViewById(R.id.next_lay);
    	register_username = (EditText) findViewById(R.id.register_username);
    	register_qq = (EditText) findViewById(R.id.register_qq);
    	
    	register_jihuo = (LinearLayout)this.findViewById(R.id.register_jihuo);
    	register_jihuo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts a new thread, so repeated taps send repeated requests.
				Send_jihuo jihuo = new Send_jihuo();
				jihuo.start();
			}
		});
    }
    
    class Send_jihuo extends Thread{
    	/**
    	 * A fresh Message is built before every send, because a sent Message belongs to the queue
    	 * and must not be reused.
    	 */
    	Message msg = null;
    	public void run() {
    		try{
    		    msg = new Message();
	        	msg.what = MSG_START;
	        	handler.sendMessage(msg);
	        	
	        	// EditText contents are read from the worker thread.
	        	String name = register_username.getText().toString();
	    		if("".equals(name) || name == null){
	    		}
	    		String qq = register_qq.getText().toString();
					
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userqq",qq));
				// Only the QQ field is sent. A response without a boolean "success" throws
				// JSONException and is reported as a data error; success false is reported too.
				if (HttpJson.getJson(SystemConfig.WEB_SERVER_URL, "userActivatewithQQ", params).getBoolean("success")) {
					msg = new Message();
					msg.what = MSG_SUCCESS;
					handler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = MSG_ERROR;
					msg.obj = "激活失败，请核对QQ号码";
					handler.sendMessage(msg);
				}
	        	
    		} catch (ClientProtocolException e) {
    			e.printStackTrace();
    			msg = new Message();
	        	msg.what = MSG_ERROR;
	        	msg.obj = "服务器连接失败，请稍候再试";
	        	handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				msg = new Message();
	        	msg.what = MSG_ERROR;
	        	msg.obj = "服务器连接失败，请稍候再试";
	        	handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				msg = new Message();
	        	msg.what = MSG_ERROR;
	        	msg.obj = "数据异常，请稍候再试";
	        	handler.sendMessage(msg);
			}
    	}
    }
}

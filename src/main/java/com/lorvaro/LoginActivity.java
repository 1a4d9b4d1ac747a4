/*
 * Runs the login screen: it checks the typed account and password, sends them to the server on a
 * worker thread and opens HallActivity when the reply reports success. Work is split across three
 * handlers: `uiHandler` posts dialogs onto the main thread, `handler` drives the progress spinner
 * and reads the login reply by message code, and the inner `load_login` thread makes the network
 * call. Each login attempt first shows the spinner, then `loginin` either shows an error dialog
 * whose OK button hides the spinner again, or starts `load_login`, whose reply or failure also
 * ends in hiding it. `SystemConfig.permission` equal to 1 changes three things: the register
 * button and the password hashing are dropped, and the error text is read from a different reply
 * field.
 */
package com.lorvaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.MD5;
import com.lorvaro.Util.UIUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.NetServices;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.MyAutoCompleteTextView;
import com.dravoRix.R;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Created when the activity is built, so it posts onto the main thread; this lets `loginin`
	 * show dialogs even when it runs on a worker thread.
	 */
	Handler uiHandler = new Handler();
	/**
	 * Message codes read by `handler`: 0 opens the spinner, 1 closes it, 3 carries the server's
	 * JSON reply in `obj`.
	 */
	private static final int MSG_SHOW_PROGRESS = 0;
	private static final int MSG_HIDE_PROGRESS = 1;
	private static final int MSG_LOGIN_RESULT = 3;
	private Bitmap mBitmap;
	public String account;
	public String password;
	CustomAlertDialog dialog;
	private MyAutoCompleteTextView username;
	private EditText passwords;
	private ProgressDialog progressDialog;
	Handler handlers;
	private String mFileName;
	/**
	 * Assigned only at the end of `onCreate`; the listeners and threads that send to it are
	 * started only by user input, which comes after that.
	 */
	private Handler handler = null;
	private LoginActivity mContext;

	/**
	 * Only builds an ACTION_VIEW intent for the given URI string; the caller must start it.
	 */
	public static Intent sendUrl(String uri) {
		Uri uri1 = Uri.parse(uri);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
		return intent;
	}

	private void initView() {
		username = (MyAutoCompleteTextView) this.findViewById(R.id.dl_username);
		passwords = (EditText) this.findViewById(R.id.dl_password);
		isShow();
	}

	/**
	 * permission 1：显示 gsyd 提示文字并隐藏注册按钮
	 */
	public void isShow() {
		if (SystemConfig.permission == 1) {
			TextView gsyd_txt = (TextView) findViewById(R.id.gsyd_txt);
			LinearLayout btn_reg = (LinearLayout) findViewById(R.id.btn_regist);
			gsyd_txt.setVisibility(View.VISIBLE);
			btn_reg.setVisibility(View.GONE);
		}
	}

	/**
	 * 登录事件
	 */
	public void loginin() {
		// Surrounding spaces are dropped, so an input of only spaces counts as empty in the next
		// check.
		account = username.getText().toString().trim();
		password = passwords.getText().toString().trim();
		// The "$" check runs before the empty check, so input such as "a$" gets the
		// illegal-character dialog, not the empty-field one.
		if (account.indexOf("$") != -1 || password.indexOf("$") != -1) {
			uiHandler.post(new Runnable() {
				public void run() {
					dialog = new CustomAlertDialog(mContext);
					dialog.setTitle(getString(R.string.app_name));
					dialog.setCancelable(true);
					dialog.setMessage("用户名或密码含非法字符，请输入正确的用户名及密码！");
					// The spinner was opened by the caller before `loginin` ran, so every error
					// dialog's OK button sends code 1 to close it.
					dialog.setOnPositiveButton("确定", new View.OnClickListener() {
						public void onClick(View v) {
							Message msg = new Message();
							msg.what = MSG_HIDE_PROGRESS;
							handler.sendMessage(msg);
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		} else {
			if (account == null || account.equals("") || password == null
					|| password.equals("")) {
				uiHandler.post(new Runnable() {
					public void run() {
						dialog = new CustomAlertDialog(mContext);
						dialog.setTitle(getString(R.string.app_name));
						dialog.setCancelable(true);
						dialog.setMessage("请输入用户名、密码！");
						dialog.setOnPositiveButton("确定", new View.OnClickListener() {
							public void onClick(View v) {
								Message msg = new Message();
								msg.what = MSG_HIDE_PROGRESS;
								handler.sendMessage(msg);
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				});
			} else {
				try {
					if (UIUtil.isConnectInternet(LoginActivity.this)) {
						// With permission 1 the password is sent as typed; for any other value it
						// is replaced by the result of `getMD5ofStr`.
						String passwordmd5 = password;
						if(SystemConfig.permission != 1)
						{
							passwordmd5 = new MD5().getMD5ofStr(password);
						}
						
						User user = new User();
						user.setUserName(account);
						user.setPassword(passwordmd5);
						// The network call runs on its own thread; its reply reaches `handler`
						// later as code 3, so `loginin` returns at once.
						load_login t = new load_login(this, user);
						t.start();
					} else {
						uiHandler.post(new Runnable() {
							public void run() {
								dialog = new CustomAlertDialog(mContext);
								dialog.setTitle(getString(R.string.app_name));
								dialog.setCancelable(true);
								dialog.setMessage("网络异常，请设置网络");
								dialog.setOnPositiveButton("确定",
										new View.OnClickListener() {
											public void onClick(View v) {
												Message msg = new Message();
												msg.what = MSG_HIDE_PROGRESS;
												handler.sendMessage(msg);
												dialog.dismiss();
											}
										});
								dialog.show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					uiHandler.post(new Runnable() {
						public void run() {
							dialog = new CustomAlertDialog(mContext);
							dialog.setTitle(getString(R.string.app_name));
							dialog.setCancelable(true);
							dialog.setMessage("网络异常，请设置网络");
							dialog.setOnPositiveButton("确定", new View.OnClickListener() {
								public void onClick(View v) {
									Message msg = new Message();
									msg.what = MSG_HIDE_PROGRESS;
									handler.sendMessage(msg);
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					});
				}
			}
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_in: 
			// Code 0 is sent before `loginin` starts, so the spinner is queued on the main thread
			// before any error dialog that `loginin` posts.
			Thread t = new Thread() {
				public void run() {
					try {
						Message msg = new Message();
						msg.what = MSG_SHOW_PROGRESS;
						handler.sendMessage(msg);
						loginin();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			t.start();
			break;
		case R.id.btn_regist:
			Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loginpage);
		// Registered with `ExitApplication` so that its `exit()`, called on Back, can close this
		// screen along with the others.
		ExitApplication.getInstance().addActivity(this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mContext = this;
		initView();
		username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Both actions move focus to the password box; every action returns true, so the
				// editor does nothing further on its own.
				if (actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_NONE) {
					passwords.requestFocus();
					return true;
				}
				return true;
			}
		});

		passwords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Unlike the button path, this runs `loginin` directly on the main thread; only
				// the network call in `load_login` leaves it.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Message msg = new Message();
					msg.what = MSG_SHOW_PROGRESS;
					handler.sendMessage(msg);
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					loginin();
					return true;
				}
				return true;
			}
		});
		UserConfig userConfig = new UserConfig(this);
		User currentUser = userConfig.getCurrentUser();
		// Pre-fills the account of the last saved user; the saved account names also feed the
		// autocomplete list below.
		if (currentUser != null) {
			username.setText(currentUser.getUserName());
		}
		List<String> lists = userConfig.getUserNameLists();
		username.setThreshold(0);// 从0开始
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(
				this, lists, 10);
		username.setAdapter(adapter);
		handler = new Handler() {

			@SuppressLint("HandlerLeak") 
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// / 0--登陆的提示动画
				case MSG_SHOW_PROGRESS:
					progressDialog = new ProgressDialog(LoginActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在很努力的登录中...");
					progressDialog.setCancelable(true);
					progressDialog.show();
					break;
				// / 1--关闭登陆的提示动画
				case MSG_HIDE_PROGRESS:
					 progressDialog.dismiss();
					break;
				case MSG_LOGIN_RESULT: // 3--关闭登陆的提示动画，进入首页
					JSONObject json = (JSONObject) msg.obj;
					try {
						String message;
						// The server's explanation is read from "message" when permission is 1 and
						// from "reason" otherwise; that text is read before `success` is checked.
						if(SystemConfig.permission == 1)
						{
							message = json.getString("message");
						}
						else {
							message = json.getString("reason");
						}
						final String s = message;
						if (json.getBoolean("success")) {
							Message msg1 = new Message();
							msg1.what = MSG_HIDE_PROGRESS;
							handler.sendMessage(msg1);
							// This screen is finished before HallActivity is started, so Back from
							// the hall does not return here.
							mContext.finish();
							Intent intent = new Intent(mContext,
									HallActivity.class);
							startActivity(intent);
						} else {
							uiHandler.post(new Runnable() {
								public void run() {
									dialog = new CustomAlertDialog(mContext);
									dialog.setTitle(getString(R.string.app_name));
									dialog.setCancelable(true);
									dialog.setMessage("登录失败：" + s);
									dialog.setOnPositiveButton("确定",
											new View.OnClickListener() {
												public void onClick(View v) {
													Message msg = new Message();
													msg.what = MSG_HIDE_PROGRESS;
													handler.sendMessage(msg);
													dialog.dismiss();
												}
											});
									dialog.show();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes every registered activity through `ExitApplication` rather than returning to
		// the previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApplication.getInstance().exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	class load_login extends Thread {
		Context context;
		Message msg = null;
		User u;

		load_login(Context context, User u) {
			this.context = context;
			this.u = u;
		}

		/**
		 * Exactly one outcome reaches `handler`: the reply as code 3, or, through `failed()`, code
		 * 1 plus an error dialog.
		 */
		public void run() {
			JSONObject json;
			try {
				json = NetServices.login(context, u);
				msg = new Message();
				msg.what = MSG_LOGIN_RESULT;
				msg.obj = json;
				handler.sendMessage(msg);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				failed();
			} catch (IOException e) {
				e.printStackTrace();
				failed();
			} catch (JSONException e) {
				e.printStackTrace();
				failed();
			}
		}

		/** The login request failed: the spinner closes and the user is told. */
		void failed() {
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			uiHandler.post(new Runnable() {
				public void run() {
					showMsgDialog("登录失败：网络异常");
				}
			});
		}
	}

	/**
	 * Must run on the main thread. Its OK button only dismisses the dialog, since `failed()` has
	 * already closed the spinner.
	 */
	public void showMsgDialog(String message) {
		dialog = new CustomAlertDialog(mContext);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setCancelable(true);
		dialog.setMessage(message);
		dialog.setOnPositiveButton("确定", new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}

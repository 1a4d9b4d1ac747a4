/*
 * Drives a two-page account sign-up screen: the first page takes a user name, a password and its
 * confirmation, a phone number and an SMS code, and the second takes a school level, a grade and
 * three pairs of subject choices. Each field is checked when it loses focus, and errors are shown
 * on the inputs themselves. Network calls run on plain worker threads, which report back by
 * posting to handler or by sending MSG_ codes to messageHandler. The next-step button checks the
 * name on the server, then checks the passwords and SMS code locally before switching pages.
 * Submit builds one query string from the captured fields and sends it.
 */
package com.lorvaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.Util;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.NetServices;
import com.dravoRix.R;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("HandlerLeak") public class RegistActivity extends Activity {

	Spinner spinner_grade;

	Spinner spinner_shuxue, spinner_shuxu;

	Spinner spinner_wuli, spinner_wu;

	Spinner spinner_huaxue, spinner_huaxu;

	LinearLayout selectGradeLay, registFirstPagelay, isshow;

	EditText reg_username, reg_password, reg_password2, reg_phonenumber,
			reg_code;

	Button reg_btn_getCode;

	/**
	 * Replaced by a new Timer each time a code is sent; it drives the one-second countdown on the
	 * get-code button.
	 */
	Timer mTimer = new Timer();

	/**
	 * Created on the UI thread with the activity, so worker and timer threads can run view updates
	 * on the main thread through it.
	 */
	Handler handler = new Handler();

	/**
	 * Seconds left before a new code may be requested: reset to 60 on every get-code tap, lowered
	 * by the timer task, and the button comes back once it drops below zero.
	 */
	int count = 60;

	/**
	 * Six-digit code made locally when a code is requested; isSmsCodeOk compares the typed code
	 * with it, so every entry fails until a code has been requested.
	 */
	String smsCode;

	/**
	 * Assigned in onCreate; receives the MSG_ codes sent by next_page, save_reg and send_url.
	 */
	Handler messageHandler;

	RadioGroup rg;

	RadioButton check_xiaoxue, check_chu;

	/**
	 * MSG_CODE_SENT carries the server reply text, MSG_NAME_CHECKED a Boolean that is true when
	 * the name is taken, MSG_NETWORK_ERROR the text to toast, and MSG_REGISTER_RESULT the raw
	 * reply or null.
	 */
	private final int MSG_CODE_SENT = 0, MSG_NAME_CHECKED = 1, MSG_NETWORK_ERROR = 2, MSG_REGISTER_RESULT = 3;

	/**
	 * Sent as-is on submit and picks the grade offset; starts as junior_high to match the radio
	 * button checked in initView.
	 */
	String school_level = "junior_high";

	/**
	 * Filled from the inputs when the name check passes, and from the spinners on submit; submit
	 * reads userName, password and phonenumber from these fields, not from the inputs.
	 */
	String userName;
	String password;
	String password2;
	String phonenumber;
	String enteredSmsCode;
	String shuxue;
	String shuxu;
	String wuli;
	String wu;
	String huaxue;
	String huaxu;
	String grade;

	private void initView() {
		reg_username = (EditText) findViewById(R.id.reg_username);
		reg_password = (EditText) findViewById(R.id.reg_password);
		reg_password2 = (EditText) findViewById(R.id.reg_password2);
		reg_phonenumber = (EditText) findViewById(R.id.reg_phonenumber);
		reg_code = (EditText) findViewById(R.id.reg_code);
		selectGradeLay = (LinearLayout) findViewById(R.id.selectGradeLay);
		rg = (RadioGroup) findViewById(R.id.rg);
		check_xiaoxue = (RadioButton) findViewById(R.id.check_xiaoxue);
		check_chu = (RadioButton) findViewById(R.id.check_chu);
		registFirstPagelay = (LinearLayout) findViewById(R.id.registFirstPagelay);
		isshow = (LinearLayout) findViewById(R.id.isshow);
		spinner_grade = (Spinner) findViewById(R.id.spinner_grade);
		spinner_shuxue = (Spinner) findViewById(R.id.spinner_shuxue);
		spinner_shuxu = (Spinner) findViewById(R.id.spinner_shuxu);
		spinner_wuli = (Spinner) findViewById(R.id.spinner_wuli);
		spinner_wu = (Spinner) findViewById(R.id.spinner_wu);
		spinner_huaxue = (Spinner) findViewById(R.id.spinner_huaxue);
		spinner_huaxu = (Spinner) findViewById(R.id.spinner_huaxu);
		reg_btn_getCode = (Button) findViewById(R.id.reg_btn_getCode);
		// 建立数据源
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.graed_chu,
						android.R.layout.simple_spinner_item);
		// 下拉风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 为spinner设置 Adapter
		spinner_grade.setAdapter(adapter);
		
		// One adapter object serves both spinners of each subject pair, so the two list the same
		// items.
		adapter = ArrayAdapter
		.createFromResource(this, R.array.reg_shuxues,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 为spinner设置 Adapter
		spinner_shuxue.setAdapter(adapter);
		spinner_shuxu.setAdapter(adapter);
		
		adapter=ArrayAdapter
		.createFromResource(this, R.array.reg_wulis,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 为spinner设置 Adapter
		spinner_wuli.setAdapter(adapter);
		spinner_wu.setAdapter(adapter);
		
		adapter=ArrayAdapter
		.createFromResource(this, R.array.reg_huaxues,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 为spinner设置 Adapter
		spinner_huaxue.setAdapter(adapter);
		spinner_huaxu.setAdapter(adapter);

		reg_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss the format is checked first, and the server is asked only when the
				// format passes.
				if (!hasFocus) {
					String userName = reg_username.getText().toString().trim();
					try {
						if (isUserNameFormOk(userName)) {
							checkUserNameExistThread(userName);
						}

					} catch (Exception e) {
						e.printStackTrace();
						showToast("网络异常无法验证用户名");
					}

				}
			}
		});

		reg_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String password = reg_password.getText().toString().trim();
					isPasswordFormOk(password);
				}
			}
		});

		reg_password2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String password = reg_password2.getText().toString().trim();
					isPassword2FormOk(password);
				}
			}
		});

		reg_phonenumber
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							String phonenumber = reg_phonenumber.getText()
									.toString().trim();
							isPhoneNumberFormOk(phonenumber);
						}
					}
				});

		// Checked before the listener is attached, so the listener does not run for this first
		// state; the grade spinner already holds the junior list set above.
		rg.check(check_chu.getId());
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Primary hides the subject spinners with INVISIBLE, which keeps their space, and
				// swaps in the primary grade list; submit still reads the hidden spinners.
				if (checkedId == check_xiaoxue.getId()) {
					school_level = "primary";
					isshow.setVisibility(View.INVISIBLE);
					// 建立数据源
					ArrayAdapter<CharSequence> adapter = ArrayAdapter
							.createFromResource(RegistActivity.this,
									R.array.graed_xiao,
									android.R.layout.simple_spinner_item);
					// 下拉风格
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					// 为spinner设置 Adapter
					spinner_grade.setAdapter(adapter);

				}
				if (checkedId == check_chu.getId()) {
					school_level = "junior_high";
					isshow.setVisibility(View.VISIBLE);
					// 建立数据源
					ArrayAdapter<CharSequence> adapter = ArrayAdapter
							.createFromResource(RegistActivity.this,
									R.array.graed_chu,
									android.R.layout.simple_spinner_item);
					// 下拉风格
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					// 为spinner设置 Adapter
					spinner_grade.setAdapter(adapter);

				}

			}
		});

	}

	// 检测用户名格式是否正确
	public boolean isUserNameFormOk(String userName) {
		boolean formOk = false;
		// Counts bytes in the default charset, not characters: in UTF-8 a Chinese character is 3
		// bytes, so two of them (6 bytes) pass and seven (21 bytes) fail.
		if (userName.getBytes().length < 6 || userName.getBytes().length > 20) {
			reg_username.setError("用户名长度必须为6-20位中英文字数字符");

		} else {

			// Only ASCII letters, digits and the CJK range are allowed; matches() must cover the
			// whole string, and the length check above has already ruled out an empty name.
			String regex = "([a-z]|[A-Z]|[0-9]|[\u4e00-\u9fa5])+";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(userName);
			boolean ok = m.matches();

			if (!ok) {
				reg_username.setError("用户名只能包含中文、英文、数字");

			}

			formOk = ok;
		}

		return formOk;

	}

	// 检测密码格式是否正确
	public boolean isPasswordFormOk(String password) {
		boolean formOk = false;
		// Length here is in characters, 6 to 12, and then only ASCII letters and digits may
		// appear.
		if (password.length() < 6 || password.length() > 12) {
			reg_password.setError("长度必须为6-12位英文或数字");
		} else {
			String regex = "([a-z]|[A-Z]|[0-9])+";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(password);
			boolean ok = m.matches();

			if (!ok) {
				reg_password.setError("只能包含英文、数字");
			}

			formOk = ok;

		}

		return formOk;

	}

	// 检测手机号格式是否正确
	public boolean isPhoneNumberFormOk(String phonenumber) {
		boolean formOk = false;
		// Only requires 11 digits; the get-code button applies a stricter prefix pattern.
		if (phonenumber.length() != 11) {
			reg_phonenumber.setError("手机号码长度为11位");
		} else {

			String regex = "([0-9])+";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(phonenumber);
			boolean ok = m.matches();

			if (!ok) {
				reg_phonenumber.setError("格式不正确");
			}

			formOk = ok;
		}

		return formOk;

	}

	// 检测确认密码格式是否正确
	public boolean isPassword2FormOk(String password) {
		// Same rules as isPasswordFormOk, plus equality with the trimmed first password; the
		// mismatch is checked only once the format passes, and every error goes on the
		// confirmation field.
		boolean formOk = false;
		if (password.length() < 6 || password.length() > 12) {
			reg_password2.setError("长度必须为6-12位英文或数字");
		} else {
			String regex = "([a-z]|[A-Z]|[0-9])+";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(password);
			boolean ok = m.matches();

			if (!ok) {
				reg_password2.setError("只能包含英文、数字");
			}

			else {
				if (password.equals(reg_password.getText().toString().trim())) {
					formOk = true;
				}

				else {
					reg_password2.setError("确认密码和设置密码不一致！");
				}
			}

		}

		return formOk;

	}

	public void showToast(String content) {

		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();

	}

	// 检测用户名是否已被占用，true表示已经被占用了，false表示没有被占用
	public boolean isUserNameExist(String userName) throws Exception {
		// The name is escaped twice before it goes into the query; a reply of "1" means taken and
		// "0" means free, while null or any other reply is thrown as an exception.
		String fdwUserName = Util.escape(Util.escape(userName));
		String url = SystemConfig.webSiteUrl
				+ "/new/chekUserNameExist.asp?userName=" + fdwUserName;
		String result = NetServices.executeHttpGet(url);
		if (result == null) {
			throw new Exception("网络异常");
		} else if (result.equals("1")) {
			return true;
		} else if (result.equals("0")) {
			return false;
		} else {
			throw new Exception("网络异常");
		}
	}

	// 检测用户名是否已被占用(新线程)，如果已被占用将会在输入框上提示
	public void checkUserNameExistThread(final String userName) {
		// The server lookup runs off the UI thread; only a taken name or a failure gives feedback,
		// and a free name leaves the field as it is.
		new Thread() {

			public void run() {
				try {
					if (isUserNameExist(userName)) {
						handler.post(new Runnable() {

							public void run() {
								reg_username.setError("该用户名已经被占用");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {

						public void run() {
							showToast("网络异常无法验证用户名");
						}
					});

				}
			}

		}.start();
	}

	public boolean isSmsCodeOk(String code) {
		boolean formOk = false;
		// Length is checked before the comparison: "12345" gets the six-digit error, and any six
		// characters are compared with smsCode.
		if (code.length() != 6) {
			reg_code.setError("验证码必须为六位数");
		} else if (code.equals(smsCode)) {
			formOk = true;
		} else {
			reg_code.setError("验证码不正确");
		}

		return formOk;

	}

	public void onclick(View v) {
		int id = v.getId();
		// Dispatches by the id of the clicked view.
		switch (id) {
		case R.id.btn_back:

			finish();

			break;
		case R.id.reg_next_step:
			userName = reg_username.getText().toString();
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the server name check, which then moves things on
			// through MSG_NAME_CHECKED.
			im.hideSoftInputFromWindow(
					getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			next_page next = new next_page(userName);
			next.start();
			break;
		case R.id.reg_btn_getCode:
			count = 60;
			String phone = reg_phonenumber.getText().toString();

			// Accepts 11 digits starting with 13x, 18x, or 15 followed by a digit other than 4:
			// 15012345678 passes and 15412345678 fails.
			Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");

			Matcher m = p.matcher(phone);
			boolean ok = m.matches();

			if (!ok) {
				reg_phonenumber.setError("手机号码输入不正确");

			} else {
				// The code is made on the device and put into the SMS text; that text is escaped
				// twice before send_url adds it to the request.
				smsCode = newSmsCode();
				String content = "乐辅通安卓客户端注册手机验证码：" + smsCode + ", 祝您使用顺利。";

				content = Util.escape(Util.escape(content));

				send_url send = new send_url(phone, content);
				send.start();

			}

			break;
		case R.id.reg_submit:

			if (school_level.equals("primary")) {

				// ArrayAdapter ids equal positions, so primary position 0 sends grade "1" and
				// junior position 0 sends "7".
				grade = (spinner_grade.getSelectedItemId()+1) + "";
				
			} else {
				grade = (spinner_grade.getSelectedItemId()+7) + "";
			}

			shuxue = spinner_shuxue.getSelectedItem().toString();

			shuxu = spinner_shuxu.getSelectedItem().toString();
			wuli = spinner_wuli.getSelectedItem().toString();

			wu = spinner_wu.getSelectedItem().toString();
			huaxue = spinner_huaxue.getSelectedItem().toString();
			huaxu = spinner_huaxu.getSelectedItem().toString();

			// The name and subject texts are escaped twice, password and phone go as typed, and
			// Question, Answer, Email and QQ are sent empty.
			String urlContent = "";
			urlContent += "action=add_save";
			urlContent += "&UserName=" + Util.escape(Util.escape(userName));
			urlContent += "&Password=" + password;
			urlContent += "&Question=";
			urlContent += "&Answer=";
			urlContent += "&HomePhone=" + phonenumber;
			urlContent += "&Email=";
			urlContent += "&school_level=" + school_level;
			urlContent += "&QQ=";
			urlContent += "&radiobutton=" + grade;
			urlContent += "&sxjc=" + Util.escape(Util.escape(shuxue)) + ","
					+ Util.escape(Util.escape(shuxu));
			urlContent += "&wljc=" + Util.escape(Util.escape(wuli)) + ","
					+ Util.escape(Util.escape(wu));
			urlContent += "&hxjc=" + Util.escape(Util.escape(huaxue)) + ","
					+ Util.escape(Util.escape(huaxu));
			save_reg save = new save_reg(urlContent);
			save.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server whether the name is taken and sends MSG_NAME_CHECKED with true for "1" and
	 * false for "0"; a null or unexpected reply becomes MSG_NETWORK_ERROR.
	 */
	class next_page extends Thread {
		String user;

		next_page(String username) {
			user = username;
		}

		Message msg = null;

		public void run() {
			// This writes the escaped form into the activity's userName field; the
			// MSG_NAME_CHECKED branch reloads the raw text before submit escapes it again.
			userName = Util.escape(Util.escape(user));
			String url = SystemConfig.webSiteUrl
					+ "/new/chekUserNameExist.asp?userName=" + userName;

			String result = NetServices.executeHttpGet(url);

			if (result == null) {
				msg = new Message();
				msg.what = MSG_NETWORK_ERROR;
				msg.obj = "网络异常";
				messageHandler.sendMessage(msg);
			} else if (result.equals("1")) {

				msg = new Message();
				msg.what = MSG_NAME_CHECKED;
				msg.obj = true;
				messageHandler.sendMessage(msg);

			} else if (result.equals("0")) {
				msg = new Message();
				msg.what = MSG_NAME_CHECKED;
				msg.obj = false;
				messageHandler.sendMessage(msg);

			} else {
				msg = new Message();
				msg.what = MSG_NETWORK_ERROR;
				msg.obj = "网络异常";
				messageHandler.sendMessage(msg);
			}

		}

	}

	/**
	 * Sends the registration query and passes the raw reply, null included, on as
	 * MSG_REGISTER_RESULT.
	 */
	class save_reg extends Thread {
		String url_content;

		save_reg(String content) {
			url_content = content;
		}

		Message msg = null;

		public void run() {

			String url = SystemConfig.webSiteUrl
					+ "/new/user_saveforphone.asp?" + url_content;

			String result = NetServices.executeHttpGet(url);

			msg = new Message();
			msg.what = MSG_REGISTER_RESULT;
			msg.obj = result;
			messageHandler.sendMessage(msg);

		}

	}

	/**
	 * First asks whether the phone is already registered: "0" sends the SMS and forwards its
	 * reply, "1" is passed on as the reply "5", and any other reply, null included, sends no
	 * message, so nothing is shown.
	 */
	class send_url extends Thread {

		String phone;
		String content;

		send_url(String phone, String content) {
			this.phone = phone;
			this.content = content;
		}

		Message msg = null;

		public void run() {

			String url = SystemConfig.webSiteUrl
					+ "/new/checkUserPhone.asp?phone=" + phone;

			String res = NetServices.executeHttpGet(url);

			if ("0".equals(res)) {
				url = SystemConfig.webSiteUrl + "/new/sendMobile.asp?tel="
						+ phone + "&Content=" + content;
				String result = NetServices.executeHttpGet(url);
				msg = new Message();
				msg.what = MSG_CODE_SENT;
				msg.obj = result;
				messageHandler.sendMessage(msg);
			} else if ("1".equals(res)) {
				msg = new Message();
				msg.what = MSG_CODE_SENT;
				msg.obj = "5";
				messageHandler.sendMessage(msg);
			}

		}

	}

	/**
	 * Six independent digits from 0 to 9 with leading zeros kept, for example "045901"; it is
	 * built as a string, not a number.
	 */
	private String newSmsCode() {
		String codeNumber = "";
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 6; i++) {
			codeNumber += random.nextInt(10) + "";
		}

		return codeNumber;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registpage);
		// Registers with ExitApplication so it can be closed along with the other activities.
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 激活Window的FLAG_KEEP_SCREEN_ON标志，保持屏幕常亮
		initView();

		// Assigned after initView; worker threads start only from clicks, so it is set before any
		// of them send to it.
		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_CODE_SENT:
					String result = msg.obj == null ? null : msg.obj.toString();
					// A reply of "0" means the SMS was sent, which starts the countdown; "5" comes
					// from send_url for a phone that is already registered.
					if (result != null && result.equals("0")) {
						Toast.makeText(RegistActivity.this, "验证码已获取成功，1分钟内未收到短信可重新获取",
								Toast.LENGTH_LONG).show();
						reg_btn_getCode.setEnabled(false);

						mTimer = new Timer();
						// Delay 0 and period 1000 give a first tick at once: count goes 60 to 59
						// and shows "(59)", 9 shows as "09", 0 shows "(00)", and the next tick
						// (-1) enables the button and cancels the timer.
						mTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								count--;
								handler.post(new Runnable() {

									@Override
									public void run() {
										if (count >= 0) {
											reg_btn_getCode
													.setText("重新获取("
															+ (count < 10 ? "0"
																	+ count
																	: count
																			+ "")
															+ ")");
										} else {
											reg_btn_getCode.setEnabled(true);
											reg_btn_getCode.setText("重新获取验证码");
											mTimer.cancel();
										}
									}
								});
							}
						}, 0, 1000);
					} else if (result != null && result.equals("5")) {
						reg_phonenumber.setError("该手机号码已经使用过了！");
					} else {
						Toast.makeText(RegistActivity.this, "验证码获取失败",
								Toast.LENGTH_LONG).show();
					}
					break;

				case MSG_NAME_CHECKED:
					// False means the name is free; && stops at the first failing check, so later
					// fields show no error until earlier ones pass, and the page switches only
					// when all three pass.
					boolean res = (Boolean) msg.obj;
					if (!res) {
						userName = reg_username.getText().toString();
						password = reg_password.getText().toString();
						password2 = reg_password2.getText().toString();
						phonenumber = reg_phonenumber.getText().toString();
						enteredSmsCode = reg_code.getText().toString();
						try {
							if (isPasswordFormOk(password)
									&& isPassword2FormOk(password2)
									&& isSmsCodeOk(enteredSmsCode)) {
								registFirstPagelay.setVisibility(View.GONE);
								selectGradeLay.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();

						}
					} else {
						reg_username.setError("用户名已经被占用了");
					}
					break;
				case MSG_NETWORK_ERROR:
					showToast(msg.obj.toString());
					break;
				case MSG_REGISTER_RESULT:
					String info = msg.obj == null ? null : msg.obj.toString();
					// "success" closes the screen, "1" marks the name as taken, and null or any
					// other reply is reported as a failed submit.
					if (info == null) {
						showToast("提交注册失败!");
					} else if (info.equals("1")) {
						reg_username.setError("用户名已经被占用了");
					} else if (info.equals("success")) {
						showToast("注册成功，可以登录体验了!");
						finish();
					} else {
						showToast("提交注册失败!,请检查网络再试！");
					}

					break;
				}

			}

		};
	}

}

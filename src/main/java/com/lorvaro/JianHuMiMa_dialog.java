/*
 * Asks for a numeric password typed on on-screen digit buttons and compares it with the value
 * stored under "jh_password" in UserConfig. Each digit button appends to a masked field whose
 * input type is TYPE_NULL, so no soft keyboard opens. The submit image calls
 * checkAndOpenXiangXiJieDa, which on a match sets result code 20 and finishes, and otherwise marks
 * the field with an error. onCreate must set the content view before initView looks up the views;
 * the stored password is read afterwards.
 */
package com.lorvaro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.dravoRix.R;

public class JianHuMiMa_dialog extends Activity implements View.OnClickListener {

	EditText editText;
	Button button0,button1, button2, button3, button4, button5, button6, button7, button8, button9,
			button_du, button_pie, button_α, button_β, button_γ;

	ImageView submit, cancel;

	String userSuperPass;
	
	/**
	 * Exact string comparison: if nothing is stored, userSuperPass is null, equals returns false,
	 * and the error is shown. On a match the caller receives code 20 with an empty Intent, so it
	 * can only tell success by that code.
	 */
	public void checkAndOpenXiangXiJieDa() {
		String input = editText.getText().toString();
		if (input.equals(userSuperPass)) {
			Intent data = new Intent();
			setResult(20, data);
			JianHuMiMa_dialog.this.finish();
		} else {
			editText.setError("密码错误");
		}
	}

	private void initView() {
		// One typeface loaded from the assets is shared by the digit buttons and the input field.
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"jhmmFont.ttf");
		button0 = (Button) findViewById(R.id.jhmm_0);
		button0.setOnClickListener(this);
		button0.setTypeface(typeFace);
		
		button1 = (Button) findViewById(R.id.jhmm_1);
		button1.setOnClickListener(this);
		button1.setTypeface(typeFace);

		button2 = (Button) findViewById(R.id.jhmm_2);
		button2.setOnClickListener(this);
		button2.setTypeface(typeFace);

		button3 = (Button) findViewById(R.id.jhmm_3);
		button3.setOnClickListener(this);
		button3.setTypeface(typeFace);

		button4 = (Button) findViewById(R.id.jhmm_4);
		button4.setOnClickListener(this);
		button4.setTypeface(typeFace);

		button5 = (Button) findViewById(R.id.jhmm_5);
		button5.setOnClickListener(this);
		button5.setTypeface(typeFace);

		button6 = (Button) findViewById(R.id.jhmm_6);
		button6.setOnClickListener(this);
		button6.setTypeface(typeFace);

		button7 = (Button) findViewById(R.id.jhmm_7);
		button7.setOnClickListener(this);
		button7.setTypeface(typeFace);

		button8 = (Button) findViewById(R.id.jhmm_8);
		button8.setOnClickListener(this);
		button8.setTypeface(typeFace);

		button9 = (Button) findViewById(R.id.jhmm_9);
		button9.setOnClickListener(this);
		button9.setTypeface(typeFace);
		
		submit = (ImageView) findViewById(R.id.sure_jhmm);
		submit.setOnClickListener(this);

		cancel = (ImageView) findViewById(R.id.cancel_jhmm);
		cancel.setOnClickListener(this);

		editText = (EditText) findViewById(R.id.jhmm_id);
		// Masking shows dots in place of digits, and TYPE_NULL keeps the system keyboard away, so
		// input comes only through the buttons.
		editText.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		editText.setInputType(InputType.TYPE_NULL);
		editText.setTypeface(typeFace);
	}
	
	@Override
	public void onClick(View view) {
		// Views are told apart by id; each case appends one digit, clears the field, submits, or
		// cancels.
		int id = view.getId();
		switch (id) {
		case R.id.jhmm_1:
			editText.append("1");
			break;
		case R.id.jhmm_2:
			editText.append("2");
			break;
		case R.id.jhmm_3:
			editText.append("3");
			break;
		case R.id.jhmm_4:
			editText.append("4");
			break;
		case R.id.jhmm_5:
			editText.append("5");
			break;
		case R.id.jhmm_6:
			editText.append("6");
			break;
		case R.id.jhmm_7:
			editText.append("7");
			break;
		case R.id.jhmm_8:
			editText.append("8");
			break;
		case R.id.jhmm_9:
			editText.append("9");
			break;
		case R.id.jhmm_0:
			editText.append("0");
			break;
		case R.id.jhmm_del:
			editText.setText("");
			// Clearing the error together with the text removes the "密码错误" marker left by a failed
			// attempt.
			editText.setError(null);
			break;
		case R.id.sure_jhmm:
			checkAndOpenXiangXiJieDa();
			break;
		case R.id.cancel_jhmm:
			// Finishing without setResult leaves the default RESULT_CANCELED for the caller.
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        setContentView(R.layout.jianhumima_layout);
        ExitApplication.getInstance().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持亮屏
        
        //去掉虚拟键盘只显示按钮
        EditText passwordText = (EditText)findViewById(R.id.jhmm_id);
        passwordText.clearFocus();
        
		initView();
		
		UserConfig mConfig = new UserConfig(this);
		userSuperPass = mConfig.getString("jh_password");
		// Calling equals on the literal tolerates a null stored value; the hint view stays visible
		// only while the stored password is still "666666".
		if(!"666666".equals(userSuperPass)){
			TextView default_pass = (TextView)findViewById(R.id.default_pass);
			default_pass.setVisibility(View.GONE);
		}
		
	}
}

/*
 * Acts as a launcher that forwards to the entry screen selected by `SystemConfig.permission`. The
 * value 2 opens XXTLoginActivity, 0 or 1 open LogoActivity, 3 opens YXT_LogoActivity with the
 * incoming "token" and "userAccount" extras, and 4 opens XXT_LogoActivity with the incoming
 * "xxt_userid" sent on as "user_id". Any other value starts nothing.
 */
package com.lorvaro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.XXT.XXT_LogoActivity;
import com.lorvaro.YXT.YXT_LogoActivity;
import com.lorvaro.config.SystemConfig;
import com.dravoRix.R;

public class Main extends Activity
{
	String token,username,user_id;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ExitApplication.getInstance().addActivity(this);
        if(SystemConfig.permission == 2)
		{
			Intent intent = new Intent(this, XXTLoginActivity.class);
			startActivity(intent);
		}
		else if( SystemConfig.permission == 0 || SystemConfig.permission == 1)
		{
			Intent intent = new Intent(this, LogoActivity.class);
			startActivity(intent);
		}
		else if(SystemConfig.permission == 3)
		{
			Intent in = getIntent();
			// With no intent, the token and account stay null, but YXT_LogoActivity is still
			// started with those nulls.
			if(in != null)
			{
				token = in.getStringExtra("token");
				username = in.getStringExtra("userAccount");
			}
			else
			{
				Log.e("Main", "翼校通参数传递有误");
			}
			Intent intent = new Intent(this, YXT_LogoActivity.class);
			intent.putExtra("token", token);
			intent.putExtra("userAccount", username);
			startActivity(intent);
		}
		else if(SystemConfig.permission == 4)
		{
			Intent in = getIntent();
			if(in != null)
			{
				user_id = in.getStringExtra("xxt_userid");
				Intent intent = new Intent(this, XXT_LogoActivity.class);
				intent.putExtra("user_id", user_id);
				startActivity(intent);
			}
			else
			{
				Log.e("Main", "广西校讯通传参有误");
				Toast.makeText(this, "参数有误", Toast.LENGTH_SHORT).show(); 
			}
		}
    }
    protected void onStop() {
    	// Finishing once the next screen covers this one keeps this launcher out of the back
    	// stack.
    	finish();
		super.onStop();
	}
}

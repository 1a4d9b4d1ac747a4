/*
 * Shows an authorization result code and token that come from an external app. In onCreate the
 * values are read from the launching intent's extras through XXTAuthManager.getXXTtoken. The
 * button asks XXTAuthManager whether that app is installed, then either starts its authorization
 * screen or shows a toast. When the screen returns, onActivityResult reads the callback intent and
 * rewrites the text view.
 */
package com.example.jumpapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dravoRix.R;

public class CPMainActivity extends Activity {
  private Button login;
  /**
   * 授权的id
   */
  public static final String APPID = "82";
  /**
   * Keeps its field default of 0, and token stays an empty string, when neither the launch intent
   * nor a callback supplied values.
   */
  private int result;
  private String token = "";
  private TextView tv;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about);

    // Null when the launching intent has no extras, so the defaults above are what the text view
    // shows.
    XXTAuth xxtauth = XXTAuthManager.getXXTtoken(this);
    if (xxtauth != null) {
      result = xxtauth.getresult();
      token = xxtauth.gettoken();
    }
    login = (Button) findViewById(com.edmodo.cropper.R.color.black_translucent);
    login.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (XXTAuthManager.haveInstallXXT(CPMainActivity.this)) {
          //启动校讯通授权页面
          XXTAuthManager.loginXXTAuth(CPMainActivity.this, APPID);
        } else {
          //没有安装校讯通
          Toast.makeText(CPMainActivity.this, "没有安装校讯通", Toast.LENGTH_LONG).show();
        }
      }
    });

    tv = (TextView) findViewById(R.color.TextColorBlack);
    tv.setText("返回的结果：\n result:" + result + "\n token为：" + token);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Both checks are needed: a cancelled authorization, or a result for another request code,
    // leaves the shown values unchanged.
    if (resultCode == RESULT_OK && requestCode == XXTAuthManager.AUTHREQUESTCODE) {
      //获取返回的数据
      XXTAuth xxtauth = XXTAuthManager.getXXTCallbackToken(data);
      if (xxtauth != null) {
        result = xxtauth.getresult();
        token = xxtauth.gettoken();
      }
      // If the callback intent was null, xxtauth is null and the previous values are displayed
      // again.
      tv.setText("返回的结果：\n result:" + result + "\n token为：" + token);
    }
  }
}

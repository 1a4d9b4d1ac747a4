/*
 * Static helpers for an authorization handshake with the app whose package is
 * "cn.qtone.xxt.guangdong". haveInstallXXT checks that the app is installed. loginXXTAuth starts
 * its auth activity with the app id under "id" and request code AUTHREQUESTCODE. The caller's
 * onActivityResult must compare against that same code. It then reads "result" and "token" into an
 * XXTAuth, either from the callback intent or from the current activity's launch extras.
 */
package com.example.jumpapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class XXTAuthManager {
  /**
   * 发起授权的请求码
   */
  public static final int AUTHREQUESTCODE = 1;
  /**
   * 授权成功
   */
  public static final int SUCCESS         = 1;
  /**
   * 授权失败
   */
  public static final int FAILURE         = 0;

  /**
   * 在需要使用校讯通授权的页面，调用loginXXTAuth
   * 进入校讯通的授权页面
   *
   * @param activity
   * @param appId
   */
  public static void loginXXTAuth(Activity activity, String appId) {
    // Any exception from starting the activity, such as ActivityNotFoundException, is printed and
    // swallowed, so the caller then gets no result callback.
    try {
      Intent intent = new Intent(Intent.ACTION_MAIN);
      // An explicit component targets one named activity, so no other app can answer the request.
      ComponentName componentName =
          new ComponentName("cn.qtone.xxt.guangdong", "cn.qtone.xxt.ui.study.AuthActivity");
      intent.setComponent(componentName);
      intent.putExtra("id", appId);
      activity.startActivityForResult(intent, AUTHREQUESTCODE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取授权的信息
   *
   * @param activity
   * @return
   */
  public static XXTAuth getXXTtoken(Activity activity) {
    try {
      XXTAuth xxtAuth = new XXTAuth();
      Intent intent = activity.getIntent();
      Bundle bundle = intent.getExtras();
      // With no extras the method falls through to return null rather than an XXTAuth holding
      // defaults.
      if (bundle != null) {
        // Bundle.getInt yields 0, equal to FAILURE, when the key is absent; getString yields null.
        xxtAuth.setresult(bundle.getInt("result"));
        xxtAuth.settoken(bundle.getString("token"));
        return xxtAuth;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * 授权的回调数据
   *
   * @param data
   * @return
   */
  public static XXTAuth getXXTCallbackToken(Intent data) {
    try {
      XXTAuth xxtAuth = new XXTAuth();
      if (data != null) {
        // Defaulting to FAILURE makes a missing "result" read as a failed authorization.
        xxtAuth.setresult(data.getIntExtra("result", FAILURE));//0:授权失败，1:授权成功
        xxtAuth.settoken(data.getStringExtra("token"));//Token
        return xxtAuth;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 是否安装校讯通
   *
   * @param context
   * @return
   */
  public static boolean haveInstallXXT(Context context) {
    // Null when the package is not installed or has no launcher activity; both cases count as not
    // installed.
    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("cn.qtone.xxt.guangdong");
    if (launchIntent == null) {
      return false;
    } else {
      return true;
    }
  }
}

/*
 * Offers a connectivity check through UIUtil and a non-cancelable dialog asking to open the system
 * Wi-Fi settings. The two public variants differ only in whether the activity is finished after
 * either button is tapped. "设置" dismisses the dialog and starts the settings screen, while "取消"
 * only dismisses it.
 */
package com.lorvaro.newpage;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.lorvaro.Util.UIUtil;
import com.lorvaro.wedgit.CustomAlertDialog;

/**
 * 网络检查：没有网络时提示设置网络
 */
public class UIConnect {

	public static boolean IsConnect(Activity activity) {
		return UIUtil.isConnectInternet(activity);
	}

	/** Asks to open the Wi-Fi settings; the screen stays open. */
	public static void configWifi_eixt(Activity activity) {
		configWifi(activity, false);
	}

	/** Asks to open the Wi-Fi settings; either answer closes the screen. */
	public static void configWifi_finish(Activity activity) {
		configWifi(activity, true);
	}

	private static void configWifi(final Activity activity, final boolean finish) {
		final CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setTitle(activity.getString(com.edmodo.cropper.R.string.app_name));
		dialog.setMessage("没有可用的网络，是否设置网络？");
		// Back and outside taps are ignored, so the user must pick one of the two buttons.
		dialog.setCancelable(false);
		dialog.setOnPositiveButton("设置", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (finish) {
					// With finish true, the calling screen closes before the settings screen
					// starts, so the user returns past it.
					activity.finish();
				}
				activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		dialog.setOnNeutralButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (finish) {
					activity.finish();
				}
			}
		});
		dialog.show();
	}
}

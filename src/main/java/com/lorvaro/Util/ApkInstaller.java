package com.lorvaro.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lorvaro.config.SystemConfig;

/**
 * Read-aloud needs the speech service app (语音+). When it is missing, install() asks on the
 * activity's UI thread whether to get it, and opens its download in the browser, beside the other
 * tool downloads of the web site.
 */
public class ApkInstaller {

	private final Activity activity;

	public ApkInstaller(Activity activity) {
		this.activity = activity;
	}

	public void install() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle("语音朗读")
						.setMessage("朗读需要先安装“语音+”服务，是否现在下载安装？")
						.setPositiveButton("下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse(SystemConfig.webSiteUrl + "/androidTools/SpeechService.apk")));
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}
}

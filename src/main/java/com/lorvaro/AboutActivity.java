/*
 * Fills the title with the app name and the version label with the installed version name from the
 * package manager, and shows the top bar. onclick closes the screen on the back button.
 */
package com.lorvaro;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.dravoRix.R;

/**
 * 关于：软件名称和版本号
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		ExitApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.top_title)).setText(getString(R.string.app_name));
		// If the package lookup fails this stays empty, so the label reads just its prefix.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.text_version)).setText("版本：" + version);
		findViewById(R.id.topbar).setVisibility(View.VISIBLE);
		findViewById(R.color.black_translucent).setVisibility(View.GONE);
		findViewById(R.color.TextColorBlack).setVisibility(View.GONE);
	}

	/**
	 * It is public and takes a View, the shape a layout's android:onClick needs. Only the btn_back
	 * id acts.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}

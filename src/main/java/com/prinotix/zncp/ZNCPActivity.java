/*
 * Entry page of the assessment section. It registers itself with ExitApplication and keeps the
 * screen on, and its onclick handler either closes the page on the back button or starts
 * KnowledgeActivity.
 */
package com.prinotix.zncp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.lorvaro.Util.ExitApplication;
import com.dravoRix.R;

/**
 * 智能测评首页：进入知识点测评（KnowledgeActivity）。
 */
public class ZNCPActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zncp_activity);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Wired from the layout by view id; any other id is ignored.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_questtyle:
			startActivity(new Intent(this, KnowledgeActivity.class));
			break;
		default:
			break;
		}
	}
}

/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served by any registry): a
 * support-v4 FragmentActivity whose content is the above view of a SlidingMenu and whose behind
 * view is set with setBehindContentView; toggle() opens and closes the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** The library moves the action bar with the above view when true; here the title stays put. */
	public void setSlidingActionBarEnabled(boolean enabled) {
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}

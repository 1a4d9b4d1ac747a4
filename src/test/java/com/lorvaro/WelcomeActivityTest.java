/*
 * Checks WelcomeActivity's three exits. The have-account button starts LoginActivity and finishes.
 * The no-account button opens the registration page in a browser through ACTION_VIEW. Back starts
 * Main with FLAG_ACTIVITY_CLEAR_TOP and finishes. setUp starts StandIn before building the
 * activity, so the registration case can fetch the page by its path.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.dravoRix.R;
import com.lorvaro.config.SystemConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private WelcomeActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	@Test
	public void haveAccountGoesToLogin() {
		activity.findViewById(R.id.btn_haveAccount).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void registerOpensTheSitesRegistrationPageInTheBrowser() throws Exception {
		activity.findViewById(R.id.btn_haveNoAccount).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser URL is SystemConfig.webSiteUrl plus a fixed path. Only the path is fetched
		// below, so the page checks do not depend on the configured host.
		assertEquals(SystemConfig.webSiteUrl + "/new/user_reg.asp", browser.getDataString());
		String page = StandIn.get(browser.getData().getPath());
		assertTrue(page.contains("<title>用户注册</title>"));
		assertTrue(page.contains("action=\"user_saveforphone.asp\""));
	}

	@Test
	public void backReturnsToTheStart() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent start = shadowOf(activity).getNextStartedActivity();
		assertEquals(Main.class.getName(), start.getComponent().getClassName());
		// Masking keeps the check true even when other flags are also set on the intent.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(activity.isFinishing());
	}
}

/*
 * Exercises the sprint-lesson screen under Robolectric, against the server that StandIn starts
 * before each test. The first test checks that the web view opened the index page. It then takes a
 * video id from the android.showVedio call in the served page and drives the "android" JavaScript
 * bridge through progress show and dismiss, lesson launch, back and exit. The second test gives
 * the web view client one on-site link and one off-site link, and checks which one stays in the
 * view and which one goes to the browser.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dravoRix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ChongCi_ActivityTest {

	private static final String PAGE = "http://www.tutor.example/new/chongci/index.asp";

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@Test
	public void theSprintPageShowsItsLessonsAndGoesBackThroughThePage() throws Exception {
		ChongCi_Activity activity = Robolectric.buildActivity(ChongCi_Activity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.kc_webView);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		// The pattern captures the single-quoted argument of the first android.showVedio(...) call
		// in the HTML served for the index path, and find() must succeed before group(1) is read
		// below.
		Matcher video = Pattern.compile("android\\.showVedio\\('([^']+)'\\)").matcher(StandIn.get("/new/chongci/index.asp"));
		assertTrue(video.find());

		ChongCi_Activity.JS android = (ChongCi_Activity.JS) shadowOf(web).getJavascriptInterface("android");
		android.progressShow();
		// Bridge calls may post their work, so the main looper is idled before the dialog state is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		android.progressDissmiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		android.showVedio(video.group(1));
		shadowOf(Looper.getMainLooper()).idle();
		Intent lesson = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeikeActivity.class.getName(), lesson.getComponent().getClassName());
		// This is the URL the screen puts in the "url" extra after the page passes it the captured
		// id.
		assertEquals("http://www.site.example/weike/MATH/18c5b7b538287a0b.mp4", lesson.getStringExtra("url"));

		// Back does not finish the screen; it loads javascript:back() into the page and leaves
		// closing to the page's own android.exit() call.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:back()", shadowOf(web).getLastLoadedUrl());
		assertFalse(activity.isFinishing());
		android.exit();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksOffTheSiteOpenInTheBrowser() {
		ChongCi_Activity activity = Robolectric.buildActivity(ChongCi_Activity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.kc_webView);
		// A link on the same host is loaded into the web view itself, so it becomes the last
		// loaded URL, while a link to another host starts an ACTION_VIEW activity instead.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.tutor.example/new/chongci/math.asp");
		assertEquals("http://www.tutor.example/new/chongci/math.asp", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.other.example/");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.other.example/", browser.getDataString());
	}
}

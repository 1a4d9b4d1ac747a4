/*
 * Tests Answer_JuanActivity's summary screen. After a subject radio is chosen, tapping a date
 * opens a date dialog, and picking a start and then an end date loads a summary URL into the web
 * view for the user, the period and the subject code. The summary case fetches that URL's path and
 * then calls the page's "android" JavaScript interface to open a question in NewAnswerActivity and
 * a video in WeikeActivity. The second case checks that an end before or equal to the start is
 * refused and nothing is loaded.
 */
package com.lorvaro.newpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.NewAnswerActivity;
import com.lorvaro.StandIn;
import com.lorvaro.WeikeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class Answer_JuanActivityTest {

	private Answer_JuanActivity activity;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		AutonomyTestActivityTest.signIn("summary06", false);
		activity = Robolectric.buildActivity(Answer_JuanActivity.class).setup().get();
		web = (WebView) activity.findViewById(R.id.answer_webview);
	}

	/** Picks the day in the date dialog on screen and confirms it. */
	private static void pick(int year, int month, int day) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) d.findViewById(R.id.np_year)).setValue(year);
		((NumberPicker) d.findViewById(R.id.np_month)).setValue(month);
		((NumberPicker) d.findViewById(R.id.np_day)).setValue(day);
		// Confirming and then idling the main looper lets the activity act on the date, including
		// showing the next date dialog, before the caller goes on.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void summarisesTheQuestionsAndPaperMistakesOfTheSubjectAndPeriod() throws Exception {
		StandIn.get("/stand-in/give?user=summary06&from=xiaoming");
		// as the paper's page hands in its answers
		StandIn.get("/znjxpt20150120/saveStudentDIYPaper?username=summary06&subject=" + URLEncoder.encode("初中数学", "UTF-8")
				+ "&ids=sx1002,sx1003,sx1001&a_sx1002=A&a_sx1003=3");
		// With no subject chosen yet, tapping the start date only shows the toast asking for a
		// subject.
		activity.findViewById(R.id.start_time).performClick();
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.radio_shuxue).performClick();
		activity.findViewById(R.id.start_time).performClick();
		// One tap leads through two dialogs: the first pick becomes the start and the second
		// becomes the end, as both labels and the URL below show.
		pick(2026, 12, 5);
		pick(2100, 12, 31);
		assertEquals("2026-12-05", text(R.id.start_time));
		String url = shadowOf(web).getLastLoadedUrl();
		// The subject code 200 that comes from the maths radio is also passed to openQuestion and
		// openWeiKe below.
		assertEquals("http://server.example:9095/znjxpt20150120/helpUserZongJie?userName=summary06"
				+ "&beginTime=2026-12-05&endTime=2100-12-31&subject=200&accessmode=Android", url);
		String page = StandIn.get(url.substring(url.indexOf("/znjxpt")));
		assertTrue(page.contains("我的提问（3）"));
		assertTrue(page.contains("测验错题（1）"));
		assertTrue(page.contains("一元一次方程（4次）"));
		assertTrue(page.contains("android.openQuestion('sx1002', '200')"));

		Answer_JuanActivity.myJavaScript android = (Answer_JuanActivity.myJavaScript) shadowOf(web).getJavascriptInterface("android");
		android.openQuestion("sx1002", "200");
		Intent answer = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("loadDBAnswerHtml", answer.getStringExtra("cmd"));
		assertEquals("sx1002", answer.getStringExtra("questId"));
		android.openWeiKe("一元一次方程", "200");
		// The video screen is started asynchronously, so the test waits until an intent is queued
		// before taking it.
		StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeikeActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://www.site.example/weike/MATH/18c5b7b538287a0b.mp4", video.getStringExtra("url"));
	}

	@Test
	public void thePeriodMustEndAfterItBegins() {
		activity.findViewById(R.id.radio_wuli).performClick();
		activity.findViewById(R.id.end_time).performClick();
		// Tapping the end date also runs start-then-end dialogs: 10 December as the start and 1
		// December as the end fails the order check.
		pick(2026, 12, 10);
		pick(2026, 12, 1);
		assertEquals("开始时间不能大于截至时间", ShadowToast.getTextOfLatestToast());
		// A refused period leaves both date labels on their placeholders.
		assertEquals("起始时间", text(R.id.start_time));
		assertEquals("截至时间", text(R.id.end_time));
		activity.findViewById(R.id.start_time).performClick();
		pick(2026, 12, 10);
		// Equal dates get a message of their own and, like the reversed pair, cause no URL to be
		// loaded.
		pick(2026, 12, 10);
		assertEquals("开始时间不能等于截至时间", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(web).getLastLoadedUrl());
	}
}

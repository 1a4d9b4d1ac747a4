/*
 * Tests New_WebviewActivity, which loads a worked lesson from SystemConfig.books_url into a
 * WebView and drives it with buttons that call the page's btnclick function. The detailed answer
 * button is gated: it starts JianHuMiMa_dialog for a result, and only result code 20 makes the
 * page show that section. Image links open ImageVActivity. A missing lesson or an unreachable
 * server replaces the page with the error screen.
 */
package com.prinotix.jcztc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dravoRix.R;
import com.lorvaro.ImageVActivity;
import com.lorvaro.JianHuMiMa_dialog;
import com.lorvaro.StandIn;
import com.lorvaro.config.SystemConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class New_WebviewActivityTest {

	private New_WebviewActivity lesson;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		Shelf.signIn(false);
	}

	private void open(String path) {
		lesson = Robolectric.buildActivity(New_WebviewActivity.class, new Intent().putExtra("path", path)).setup().get();
	}

	@Test
	public void theLessonStepsAnswerAndLinks() throws Exception {
		open("jcztc/1001/1_1 lt.jsp");
		WebView page = (WebView) lesson.findViewById(R.id.new_web);
		StandIn.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The space in the path is percent-encoded as %20 in the loaded URL.
		assertEquals("http://www.site.example:8080/RES/jcztc/1001/1_1%20lt.jsp", shadowOf(page).getLastLoadedUrl());

		lesson.findViewById(R.id.zhubutishi).performClick();
		assertEquals("javascript:btnclick('zbts')", shadowOf(page).getLastLoadedUrl());
		lesson.findViewById(R.id.gonggulianxi).performClick();
		assertEquals("javascript:btnclick('gglx')", shadowOf(page).getLastLoadedUrl());
		Object last = shadowOf(page).getJavascriptInterface("zbtslast");
		// Called on the zbtslast bridge by reflection. On the last step it only shows a toast.
		last.getClass().getMethod("nextLast").invoke(last);
		assertEquals("当前已是最后一步", ShadowToast.getTextOfLatestToast());

		lesson.findViewById(R.id.xiangxijieda).performClick();
		ShadowActivity.IntentForResult guard = shadowOf(lesson).getNextStartedActivityForResult();
		assertEquals(JianHuMiMa_dialog.class.getName(), guard.intent.getComponent().getClassName());
		// Result code 0 changes nothing, so the last URL is still the earlier gglx call. Code 20
		// then runs btnclick('xxjd').
		shadowOf(lesson).receiveResult(guard.intent, 0, null);
		assertEquals("javascript:btnclick('gglx')", shadowOf(page).getLastLoadedUrl());
		shadowOf(lesson).receiveResult(guard.intent, 20, null);
		assertEquals("javascript:btnclick('xxjd')", shadowOf(page).getLastLoadedUrl());

		String link = "http://www.site.example:8080/RES/jcztc/1001/qianbi.png";
		// The return value is not checked. What matters is that the image link starts
		// ImageVActivity with the link as its url extra.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		Intent image = shadowOf(lesson).getNextStartedActivity();
		assertEquals(ImageVActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(link, image.getStringExtra("url"));
	}

	@Test
	public void aLessonMissingOnTheServerShowsTheErrorScreen() throws Exception {
		open("jcztc/1001/1_2 lt.jsp");
		StandIn.waitFor(() -> lesson.findViewById(R.id.new_web) == null);
		assertEquals("抱歉，该页面不存在或暂时无法打开", Shelf.screenText(lesson));
	}

	@Test
	public void aLessonFromAnUnreachableServerShowsTheErrorScreen() throws Exception {
		String books = SystemConfig.books_url;
		// books_url is a static field that other tests read, so it is restored in finally. The
		// wait sits inside try so the load has already failed before the field goes back.
		SystemConfig.books_url = "http://offline.example/RES/";
		try {
			open("jcztc/1001/1_1 lt.jsp");
			StandIn.waitFor(() -> lesson.findViewById(R.id.new_web) == null);
		} finally {
			SystemConfig.books_url = books;
		}
		assertEquals("抱歉，该页面不存在或暂时无法打开", Shelf.screenText(lesson));
	}
}

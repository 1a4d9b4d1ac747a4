/*
 * Checks that KQZJActivity loads the summary page asset into its WebView and that the page's
 * JavaScript bridge, registered as fdw, starts the right activities. The test reads the same asset
 * from the app's assets to take the lesson id that the page itself passes to openWeiKe. A change
 * to the page's markup or to how the bridge builds the video URL therefore shows up here.
 */
package com.lorvaro.newpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dravoRix.R;
import com.lorvaro.WeikeActivity;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class KQZJActivityTest {

	@Test
	public void theSummaryPageOpensItsLessonAndTheLearningSummary() throws Exception {
		KQZJActivity activity = Robolectric.buildActivity(KQZJActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webview);
		assertEquals("file:///android_asset/zongjie/zongjie.html", shadowOf(web).getLastLoadedUrl());
		String page = IOUtils.toString(activity.getAssets().open("zongjie/zongjie.html"), "UTF-8");
		// Captures the single-quoted argument of the first openWeiKe call in the HTML. Group 1 is
		// passed back to the bridge below, so the test follows whatever id the page really uses.
		Matcher lesson = Pattern.compile("fdw\\.openWeiKe\\('([^']+)'\\)").matcher(page);
		assertTrue(lesson.find());
		assertTrue(page.contains("fdw.openPaper("));

		// getJavascriptInterface returns the object the activity registered under the name fdw.
		// The cast fails if a different type is registered.
		KQZJActivity.myJavaScript fdw = (KQZJActivity.myJavaScript) shadowOf(web).getJavascriptInterface("fdw");
		fdw.openWeiKe(lesson.group(1));
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeikeActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://www.site.example/weike/MATH/18c5b7b538287a0b.mp4", video.getStringExtra("url"));
		// An empty argument is enough here because only the class of the started activity is
		// checked, not its extras.
		fdw.openPaper("");
		assertEquals(Answer_JuanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}

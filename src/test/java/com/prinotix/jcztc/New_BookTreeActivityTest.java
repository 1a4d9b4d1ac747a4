/*
 * Tests New_BookTreeActivity, the contents list reached with a numeric head title as the title
 * extra. It loads the contents after setup, shows the book name as header and descends on chapter
 * taps. Leaves go to ArticeActivity or New_WebviewActivity with a path under jcztc/ and the title.
 * The article intent is then fed to ArticeActivity to check the URL it finally loads.
 */
package com.prinotix.jcztc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class New_BookTreeActivityTest {

	private New_BookTreeActivity tree;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		Shelf.signIn(false);
	}

	private Intent tap(String title) {
		return Shelf.tap(tree, list, title);
	}

	@Test
	public void contentsOpenArticlesAndLessons() throws Exception {
		tree = Robolectric.buildActivity(New_BookTreeActivity.class, new Intent().putExtra("title", "1001")).setup().get();
		list = (ListView) tree.findViewById(R.id.new_listView);
		StandIn.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("八年级物理上册", ((TextView) tree.findViewById(R.id.new_top_title)).getText().toString());
		tap("第一章 机械运动");
		assertEquals(3, list.getAdapter().getCount());

		Intent article = tap("1.1 长度和时间的测量");
		assertEquals(ArticeActivity.class.getName(), article.getComponent().getClassName());
		// Article paths are relative to the book folder. ArticeActivity prefixes them with the
		// resources URL on port 8080.
		assertEquals("jcztc/1001/1_1.htm", article.getStringExtra("path"));
		Intent lesson = tap("1.1 例题精讲");
		assertEquals(New_WebviewActivity.class.getName(), lesson.getComponent().getClassName());
		// The space is still raw in the extra. New_WebviewActivityTest shows it encoded as %20
		// once loaded.
		assertEquals("jcztc/1001/1_1 lt.jsp", lesson.getStringExtra("path"));

		// Reuses the tap's intent as-is, so this checks what ArticeActivity does with exactly the
		// extras the tree sends.
		ArticeActivity artice = Robolectric.buildActivity(ArticeActivity.class, article).setup().get();
		String url = shadowOf((WebView) artice.findViewById(R.id.artice_web)).getLastLoadedUrl();
		assertEquals("http://www.site.example:8080/RES/jcztc/1001/1_1.htm", url);

		tree.findViewById(R.id.new_btn_back).performClick();
		assertEquals(2, list.getAdapter().getCount());
		// The second back, now at the top level, finishes the activity instead of moving up.
		tree.findViewById(R.id.new_btn_back).performClick();
		assertTrue(tree.isFinishing());
	}

	@Test
	public void contentsMissingOnTheServerLeaveAnEmptyList() throws Exception {
		tree = Robolectric.buildActivity(New_BookTreeActivity.class, new Intent().putExtra("title", "1002")).setup().get();
		list = (ListView) tree.findViewById(R.id.new_listView);
		// Missing contents still set an adapter, only an empty one, so this wait ends.
		StandIn.waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
	}
}

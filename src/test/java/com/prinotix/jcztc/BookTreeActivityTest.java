/*
 * Tests BookTreeActivity, which loads a book's chapter tree from a .js path and shows one level at
 * a time in a ListView. open passes downpath, Headtitle and userType. Tapping an item through
 * Shelf.tap either descends a level, extending the header breadcrumb, or returns the intent a leaf
 * started. The tests check lesson, Word document and answer leaves. The back button moves up one
 * level, and the back key at the top finishes the activity.
 */
package com.prinotix.jcztc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.StandIn;
import com.lorvaro.Util.MD5forZhiShiDian;
import com.prinotix.sjzx.AnswerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookTreeActivityTest {

	private BookTreeActivity tree;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		Shelf.signIn(false);
	}

	private void open(String book) {
		// Both extras come from the book code. For example, sx7s gives
		// /bookmark/bookmark/class1/sx7s.js and sx7s.add.
		Intent intent = new Intent().putExtra("downpath", "/bookmark/bookmark/class1/" + book + ".js")
				.putExtra("Headtitle", book + ".add").putExtra("userType", "");
		tree = Robolectric.buildActivity(BookTreeActivity.class, intent).setup().get();
		list = (ListView) tree.findViewById(R.id.listView);
	}

	private String header() {
		return ((TextView) tree.findViewById(R.id.top_title)).getText().toString();
	}

	private Intent tap(String title) {
		return Shelf.tap(tree, list, title);
	}

	@Test
	public void leavesOpenTheirPagesByKind() throws Exception {
		open("sx7s");
		// The tree arrives after setup, and the top level of sx7s has two items.
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("七年级数学上册", header());
		tap("第一章 有理数");
		assertEquals("七年级数学上册 > 第一章 有理数", header());
		assertEquals(3, list.getAdapter().getCount());

		Intent lesson = tap("1.1 正数和负数");
		assertEquals(BookBusWebActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals("/bookmark/bookmark/7s/ch1/1_1.html", lesson.getStringExtra("url"));
		Intent doc = tap("第一章 习题");
		assertEquals("/bookmark/bookmark/7s/ch1/xiti.doc", doc.getStringExtra("docPath"));
		// The .doc leaf carries its own path and a url for the rendition page. In that url the
		// folder slash is escaped as %2F and the file is named by the MD5 of xiti.
		assertEquals("/52eftdochtml/bookmark/bookmark/7s%2Fch1/" + MD5forZhiShiDian.md5("xiti") + ".htm", doc.getStringExtra("url"));
		Intent answer = tap("1.1 课后答案");
		assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("http://www.site.example/bookmark/answer/7s_1_1.asp", answer.getStringExtra("url"));
		assertEquals("1.1 课后答案", answer.getStringExtra("title"));

		tree.findViewById(R.id.btn_back).performClick();
		assertEquals(2, list.getAdapter().getCount());
		// At the top level the back key finishes the activity.
		tree.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tree.isFinishing());
	}

	@Test
	public void aTreeMissingOnTheServerIsReported() throws Exception {
		open("hx9s");
		// A missing tree gives a toast and an empty adapter, not a missing adapter.
		StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("列表加载失败，请稍候再试", ShadowToast.getTextOfLatestToast());
		StandIn.waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
	}
}

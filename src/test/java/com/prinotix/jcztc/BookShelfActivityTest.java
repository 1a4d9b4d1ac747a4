/*
 * Tests BookShelfActivity, which lists the books under ZNCPConfig.bookbus_root in one row per
 * subject. Each test opens the shelf once so bookbus_root is set, writes book files with
 * Shelf.put, then opens it again so the new activity reads them. The tests cover cover labels,
 * deletion by long press with cancel or confirm, which contents activity a cover opens, and the
 * block on an overdue account.
 */
package com.prinotix.jcztc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.StandIn;
import com.prinotix.jcztc.config.ZNCPConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {

	private BookShelfActivity shelf;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		Shelf.signIn(false);
	}

	private void open() {
		shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
	}

	private LinearLayout row(int id) {
		return (LinearLayout) shelf.findViewById(id);
	}

	private String label(ViewGroup item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheReadersBooksBySubjectAndDeletesOnLongPress() throws Exception {
		open();
		// bookbus_root ends with a slash and sits under the reader's folder in external storage.
		// Other tests append file names to it directly.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "fdw/reader01/books").getPath() + "/",
				ZNCPConfig.bookbus_root);
		Shelf.put("shuxue", "7", "七年级数学上册", "sx7s.add");
		File physics = Shelf.put("wuli", "8", "八年级物理上册", "1001.add");
		Shelf.put("yuwen", "7", "语文", "yw7.add");
		open();
		assertEquals(1, row(R.id.lay_shuxue).getChildCount());
		assertEquals(0, row(R.id.lay_huaxue).getChildCount());
		ViewGroup item = (ViewGroup) row(R.id.lay_wuli).getChildAt(0);
		assertEquals("八年级物理上册", label(item, R.id.imageView1));
		// Grade 8 is shown as its Chinese label, not as the digit.
		assertEquals("八年级", label(item, R.id.text_grade));

		item.findViewById(R.id.bookimg).performLongClick();
		assertEquals("是否删除《八年级物理上册》该图书？", Shelf.dialogText());
		// Cancelling leaves the file on disk. Confirming deletes it and removes only that cover
		// from its row.
		Shelf.tapDialog(false);
		assertTrue(physics.exists());
		item.findViewById(R.id.bookimg).performLongClick();
		Shelf.tapDialog(true);
		assertFalse(physics.exists());
		assertEquals(0, row(R.id.lay_wuli).getChildCount());
		assertEquals(1, row(R.id.lay_shuxue).getChildCount());
	}

	@Test
	public void aLongPressedCoverOpensNoBookWhenReleased() throws Exception {
		open();
		Shelf.put("shuxue", "7", "七年级数学上册", "sx7s.add");
		open();
		View cover = row(R.id.lay_shuxue).getChildAt(0).findViewById(R.id.bookimg);
		// Sends a press, advances the looper one second so the long-press timeout fires, then
		// releases. The long press must consume the gesture so that no click opens the book.
		cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		cover.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("是否删除《七年级数学上册》该图书？", Shelf.dialogText());
		assertNull(shadowOf(shelf).getNextStartedActivity());
	}

	@Test
	public void aCoverOpensTheContentsItsHeadTitleNames() throws Exception {
		open();
		Shelf.put("shuxue", "7", "七年级数学上册", "sx7s.add");
		Shelf.put("wuli", "8", "八年级物理上册", "1001.add");
		open();
		// The head title sx7s.add opens BookTreeActivity with a downpath built from the part
		// before .add: /bookmark/bookmark/class1/sx7s.js.
		row(R.id.lay_shuxue).getChildAt(0).findViewById(R.id.bookimg).performClick();
		Intent tree = shadowOf(shelf).getNextStartedActivity();
		assertEquals(BookTreeActivity.class.getName(), tree.getComponent().getClassName());
		assertEquals("/bookmark/bookmark/class1/sx7s.js", tree.getStringExtra("downpath"));
		assertEquals("sx7s.add", tree.getStringExtra("Headtitle"));
		// The numeric head title 1001.add opens New_BookTreeActivity instead, with 1001 as the
		// title extra.
		row(R.id.lay_wuli).getChildAt(0).findViewById(R.id.bookimg).performClick();
		Intent contents = shadowOf(shelf).getNextStartedActivity();
		assertEquals(New_BookTreeActivity.class.getName(), contents.getComponent().getClassName());
		assertEquals("1001", contents.getStringExtra("title"));
		shelf.findViewById(R.id.btn_market).performClick();
		assertEquals(BookMarketActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anOverdueAccountOpensNeitherBooksNorTheMarket() throws Exception {
		open();
		Shelf.put("shuxue", "7", "七年级数学上册", "sx7s.add");
		// Signs in again as overdue before reopening, so the new activity sees the expired state.
		Shelf.signIn(true);
		open();
		row(R.id.lay_shuxue).getChildAt(0).findViewById(R.id.bookimg).performClick();
		assertEquals("您的账号已经过期，请到用户中心充值", Shelf.dialogText());
		Shelf.tapDialog(true);
		shelf.findViewById(R.id.btn_market).performClick();
		assertEquals("您的账号已经过期，请到用户中心充值", Shelf.dialogText());
		// Neither the cover nor the market button started an activity.
		assertNull(shadowOf(shelf).getNextStartedActivity());
	}
}

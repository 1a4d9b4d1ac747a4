/*
 * Tests the book shelf (AutonomyTestActivity) together with the screens that add to it.
 * Select_BookActivity asks GradeSubjectActivity for a subject and grade, lists the matching books,
 * and saves the chosen book as a .book file under ZNCPConfig.bookbus_root; the shelf shows the
 * books in that folder in its rows. Further cases cover an empty book list, a blocked shelf
 * folder, the limit of nine newest books, deleting with a long press, opening a book into
 * CreatePaperActivity, and an overdue account. The signIn, text and dialogText helpers are static
 * so other tests can use them too.
 */
package com.lorvaro.newpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoRix.R;
import com.lee.wheel.widget.WheelView;
import com.lorvaro.StandIn;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.model.LocalBook;
import com.prinotix.jcztc.util.BookUtil;
import com.prinotix.jcztc.util.ImageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AutonomyTestActivityTest {

	private AutonomyTestActivity shelf;

	/** Signs the user in as login does; overdue=false stands for a paid account (set here, in the tests only). */
	static void signIn(String name, boolean overdue) {
		User user = new User();
		user.setUserName(name);
		user.setOverdue(overdue);
		new UserConfig(RuntimeEnvironment.getApplication()).saveUser(user);
	}

	/**
	 * Casts the view to TextView, so the id must belong to a TextView or the cast throws.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String dialogText() {
		// Reads the dialog_content text from the latest dialog's decor view; it needs a dialog
		// that has already been shown.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_content);
	}

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// Runs before the shelf is built, so the shelf opens for tester06 as a paid account.
		signIn("tester06", false);
		shelf = Robolectric.buildActivity(AutonomyTestActivity.class).setup().get();
	}

	private ViewGroup row(int id) {
		return (ViewGroup) shelf.findViewById(id);
	}

	@Test
	public void addsTheBookChosenBySubjectAndGradeToTheShelf() throws Exception {
		shelf.findViewById(R.id.btn_market).performClick();
		Select_BookActivity select = Robolectric.buildActivity(Select_BookActivity.class,
				shadowOf(shelf).getNextStartedActivity()).setup().get();
		select.findViewById(R.id.btn_grade_subject).performClick();
		Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
		GradeSubjectActivity wheels = Robolectric.buildActivity(GradeSubjectActivity.class, pick).setup().get();
		WheelView subjects = (WheelView) wheels.findViewById(R.id.wheel_subject);
		WheelView grades = (WheelView) wheels.findViewById(R.id.wheel_grade);
		// Waits until the subject wheel has its three entries loaded.
		StandIn.waitFor(() -> subjects.getChildCount() == 3);
		assertEquals("初中物理", ((TextView) subjects.getChildAt(1)).getText().toString());
		// Choosing physics leaves a single grade on the grade wheel, "8". Choosing maths then
		// shows two grades with index 1 selected, and that selection is returned as grade "8" with
		// result code 100.
		subjects.getChildAt(1).performClick();
		assertEquals(1, grades.getChildCount());
		assertEquals("8", ((TextView) grades.getChildAt(0)).getText().toString());
		subjects.getChildAt(0).performClick();
		assertEquals(2, grades.getChildCount());
		assertEquals(1, grades.getSelectedItemPosition());
		wheels.findViewById(R.id.btn_sure).performClick();
		ShadowActivity picked = shadowOf(wheels);
		assertEquals(100, picked.getResultCode());
		assertEquals("初中数学", picked.getResultIntent().getStringExtra("subject"));
		assertEquals("8", picked.getResultIntent().getStringExtra("grade"));

		// Hands the picker's result back to the select screen as if it had returned from
		// GradeSubjectActivity.
		shadowOf(select).receiveResult(pick, 100, picked.getResultIntent());
		ListView list = (ListView) select.findViewById(R.id.new_listView);
		StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("初中数学8年级", text(select.getWindow().getDecorView(), R.id.new_top_title));
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("八年级数学上册", text(item, R.id.textView));
		list.performItemClick(item, 0, 0);
		// The saved file is named subject, grade and book name joined by underscores, with the
		// .book extension.
		File saved = new File(ZNCPConfig.bookbus_root, "初中数学_8_八年级数学上册.book");
		// The shelf activity shows the saved book asynchronously, so the test waits until its
		// maths row has one child.
		StandIn.waitFor(() -> row(R.id.lay_shuxue).getChildCount() == 1);
		LocalBook book = BookUtil.readBookFromFile(saved);
		assertEquals("7002", book.getId());
		assertNotNull(book.getBookimg());
		assertEquals("八年级", text(row(R.id.lay_shuxue), R.id.text_grade));
		assertEquals(View.VISIBLE, row(R.id.lay_shuxue).findViewById(R.id.bookimg).getVisibility());
	}

	@Test
	public void aGradeWithoutBooksShowsNoData() throws Exception {
		Select_BookActivity select = Robolectric.buildActivity(Select_BookActivity.class).setup().get();
		select.findViewById(R.id.btn_grade_subject).performClick();
		Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
		// Asking for grade 9 maths returns no books: the toast reads 没有数据 (no data) and the list
		// stays empty.
		shadowOf(select).receiveResult(pick, 100, new Intent().putExtra("grade", "9").putExtra("subject", "初中数学"));
		StandIn.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) select.findViewById(R.id.new_listView)).getAdapter().getCount());
	}

	@Test
	public void anEmptyListAfterBooksClearsTheList() throws Exception {
		Select_BookActivity select = Robolectric.buildActivity(Select_BookActivity.class).setup().get();
		ListView list = (ListView) select.findViewById(R.id.new_listView);
		select.findViewById(R.id.btn_grade_subject).performClick();
		Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
		shadowOf(select).receiveResult(pick, 100, new Intent().putExtra("grade", "8").putExtra("subject", "初中数学"));
		StandIn.waitFor(() -> list.getCount() == 1);
		// A second answer that has no books must clear the one book listed before, not leave it on
		// screen.
		shadowOf(select).receiveResult(pick, 100, new Intent().putExtra("grade", "9").putExtra("subject", "初中数学"));
		StandIn.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getCount());
	}

	@Test
	public void aShelfFolderThatCannotBeMadeShowsNoBooks() throws Exception {
		signIn("tester22", false);
		// A plain file at fdw/tester22 takes the path, so no folder of that name can be made
		// there.
		File blocked = new File(Environment.getExternalStorageDirectory(), "fdw/tester22");
		blocked.getParentFile().mkdirs();
		assertTrue(blocked.createNewFile());
		// The shelf is rebuilt after the blocking file exists, so it starts up with the unusable
		// folder.
		shelf = Robolectric.buildActivity(AutonomyTestActivity.class).setup().get();
		assertEquals(0, row(R.id.lay_shuxue).getChildCount());
		Select_BookActivity select = Robolectric.buildActivity(Select_BookActivity.class).setup().get();
		assertEquals(0, ((ListView) select.findViewById(R.id.new_listView)).getCount());
	}

	/**
	 * Writes a serialized LocalBook with id "70"+i and name 练习册+i straight into the shelf folder.
	 */
	private File put(int i) throws Exception {
		LocalBook book = new LocalBook();
		book.setId("70" + i);
		book.setKemu("初中数学");
		book.setNianji("7");
		book.setBookName("练习册" + i);
		File file = new File(ZNCPConfig.bookbus_root, "初中数学_7_练习册" + i + ".book");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(book);
		out.close();
		// The modified time grows with i (i=0 gives 1000000 ms, i=9 gives 10000000 ms), so a
		// higher i means a newer book.
		file.setLastModified(1000000L * (i + 1));
		return file;
	}

	@Test
	public void keepsTheNineNewestBooksAndDeletesOnLongPress() throws Exception {
		// Ten books are written, one more than the shelf keeps. Building the shelf deletes the
		// oldest file, i=0, and shows the nine newest, with 练习册9 first in the maths row.
		File oldest = put(0);
		for (int i = 1; i < 10; i++) {
			put(i);
		}
		shelf = Robolectric.buildActivity(AutonomyTestActivity.class).setup().get();
		assertFalse(oldest.exists());
		// With nine books the huaxue row holds three. After one delete it holds two, so the
		// remaining books move forward through the rows in order.
		assertEquals(3, row(R.id.lay_huaxue).getChildCount());
		View newest = row(R.id.lay_shuxue).getChildAt(0);
		assertEquals("练习册9", text(newest, R.id.imageView1));
		assertEquals("七年级", text(newest, R.id.text_grade));

		newest.findViewById(R.id.text_jiaocai).performLongClick();
		assertEquals("是否删除《练习册9》该图书？", dialogText());
		// The left button confirms the delete: the file count drops to 8.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		assertEquals(2, row(R.id.lay_huaxue).getChildCount());
		assertEquals(8, new File(ZNCPConfig.bookbus_root).list().length);

		// The first book is now 练习册8, so a click opens CreatePaperActivity and stores its id "708"
		// as selectBookId.
		row(R.id.lay_shuxue).getChildAt(0).findViewById(R.id.text_jiaocai).performClick();
		Intent paper = shadowOf(shelf).getNextStartedActivity();
		assertEquals(CreatePaperActivity.class.getName(), paper.getComponent().getClassName());
		assertEquals("初中数学", paper.getStringExtra("subject"));
		assertEquals("708", new UserConfig(shelf).getString("selectBookId"));
	}

	@Test
	public void aLongPressOnACoverOnlyAsksToDelete() throws Exception {
		// Rewrites book 0 with an 8x8 cover image so that its row shows a cover view.
		LocalBook book = BookUtil.readBookFromFile(put(0));
		book.setBookimg(ImageUtil.compressBitMapToString(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(ZNCPConfig.bookbus_root, "初中数学_7_练习册0.book")));
		out.writeObject(book);
		out.close();
		shelf = Robolectric.buildActivity(AutonomyTestActivity.class).setup().get();
		View cover = row(R.id.lay_shuxue).getChildAt(0).findViewById(R.id.bookimg);
		// Holding the touch down for 2 seconds of looper time passes the long-press timeout before
		// the up event arrives.
		cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		cover.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("是否删除《练习册0》该图书？", dialogText());
		// The long press only asks whether to delete; no click-through activity is started.
		assertNull(shadowOf(shelf).getNextStartedActivity());
	}

	@Test
	public void anOverdueAccountCannotAddBooks() {
		// Saves the user as overdue after the shelf is already built, so the market button checks
		// the account at click time.
		signIn("tester06", true);
		shelf.findViewById(R.id.btn_market).performClick();
		assertEquals("您的账号已经过期，请到用户中心充值", dialogText());
		assertNull(shadowOf(shelf).getNextStartedActivity());
		// The back button finishes the shelf.
		shelf.findViewById(R.id.btn_back).performClick();
		assertTrue(shelf.isFinishing());
	}
}

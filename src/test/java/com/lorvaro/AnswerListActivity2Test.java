/*
 * Tests AnswerListActivity2, the paged list of a user's questions. It covers paging and
 * pull-to-refresh, recovery from a failed load-more, where a tap leads for each question state,
 * the expired-account dialog, and rename and delete from a row's edit menu. open copies another
 * user's twelve seeded questions to a new user, saves that user and waits for the first page of
 * ten. held reads the server's list as one line per question, with "|"-separated fields and the id
 * first. The row indexes used by the tests assume the list follows that server order.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.camera.TransErrorActivity;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AnswerListActivity2Test {

	private AnswerListActivity2 activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/** Gives the user the seeded questions of xiaoming and opens the list once the first page shows. */
	private void open(String name, boolean overdue) throws Exception {
		StandIn.get("/stand-in/give?user=" + name + "&from=xiaoming");
		User user = new User();
		user.setUserName(name);
		user.setOverdue(overdue);
		new UserConfig(RuntimeEnvironment.getApplication()).saveUser(user);
		activity = Robolectric.buildActivity(AnswerListActivity2.class).setup().get();
		// The layout holds a PullDownView, and the list inside it is what the tests scroll and
		// tap.
		list = ((com.lorvaro.wedgit.PullDownView) activity.findViewById(R.id.listView)).getListView();
		// onCreate and onResume both load the first page: wait until both loads are in, or a later
		// one could replace a page that scrolling added.
		StandIn.waitFor(() -> rows() >= 10
				&& ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// Runs pending main-thread work so that adapter updates posted by the loads are applied
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int rows() {
		// The footer is the load-more view; subtracting it counts only question rows.
		return list.getCount() - list.getFooterViewsCount();
	}

	private View row(int position) {
		// Builds a fresh row from the adapter rather than reading one on screen, so it reflects
		// the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	private void tap(int position) {
		list.performItemClick(row(position), position, 0);
	}

	private static String held(String name) {
		try {
			return StandIn.get("/stand-in/questions?user=" + name);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void listsMyQuestionsPageByPageAndRefreshesOnPull() throws Exception {
		open("list01", false);
		assertEquals(10, rows());
		// Selecting the last of the ten rows triggers the next page, which holds the remaining
		// two, for 12 rows.
		list.setSelection(9);
		StandIn.waitFor(() -> rows() == 12);
		assertEquals("小学数学", text(0, R.id.text_questtype));
		assertEquals("2026-12-12 21:00", text(0, R.id.text_date));
		assertEquals("[已解答]", text(0, R.id.text_state));
		assertEquals("[未解答]", text(7, R.id.text_state));
		assertEquals("老师正在解答，请耐心等待", text(7, R.id.text_context));
		assertEquals("[无法识别]", text(8, R.id.text_state));
		assertEquals("解方程", text(11, R.id.text_titleName));
		assertEquals("浏览次数:0", text(11, R.id.text_browsecount));

		StandIn.get("/stand-in/give?user=list01&from=xiaohong");
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// A drag at the top of the list from y=5 to y=400 over 100 ms triggers pull-to-refresh.
		// The refresh loads only the first page, so the count drops back to 10, with the newly
		// handed-over question first.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
		StandIn.waitFor(() -> "新题".equals(text(0, R.id.text_titleName)));
		assertEquals(10, rows());
	}

	@Test
	public void aFailedLoadMoreLeavesTheNextPageToLoadLater() throws Exception {
		open("more01", false);
		String server = SystemConfig.WEB_SERVER_URL;
		// An unresolvable host makes the load-more fail, and the wait ends when the footer spinner
		// is hidden. The list keeps 10 rows. After the address is restored, a refresh and the same
		// scroll must still bring in the second page.
		SystemConfig.WEB_SERVER_URL = "http://nowhere.example/jcb/";
		try {
			list.setSelection(9);
			shadowOf(Looper.getMainLooper()).idle();
			StandIn.waitFor(() -> list.findViewById(R.id.pulldown_footer_loading).getVisibility() == View.GONE);
		} finally {
			SystemConfig.WEB_SERVER_URL = server;
		}
		assertEquals(10, rows());
		activity.refresh();
		list.setSelection(9);
		StandIn.waitFor(() -> rows() == 12);
	}

	@Test
	public void tapOpensTheAnswerByTheQuestionsSource() throws Exception {
		open("tap01", false);
		String[] held = held("tap01").split("\n");
		tap(1);
		Intent answer = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("userAnswer", answer.getStringExtra("cmd"));
		// An answered question opens NewAnswerActivity with cmd userAnswer and the question's id.
		// Row 8 is unrecognised and opens TransErrorActivity with the id in the "open" bundle. Row
		// 7 is unanswered, so it starts nothing and shows a notice.
		assertEquals(held[1].split("\\|")[0], answer.getStringExtra("id"));

		tap(8);
		Intent explain = shadowOf(activity).getNextStartedActivity();
		assertEquals(TransErrorActivity.class.getName(), explain.getComponent().getClassName());
		assertEquals(held[8].split("\\|")[0], explain.getBundleExtra("open").getString("id"));

		tap(7);
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("题目未解答，请稍后浏览", ((TextView) notice.findViewById(R.id.dialog_content)).getText().toString());
	}

	@Test
	public void expiredAccountIsSentToRecharge() throws Exception {
		// An overdue user gets the recharge dialog instead of the answer, and its left button
		// opens the browser on the recharge page for that user name.
		open("late01", true);
		tap(1);
		AlertDialog recharge = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的账号已经过期\n为不影响您的使用请及时充值",
				((TextView) recharge.findViewById(R.id.dialog_content)).getText().toString());
		recharge.findViewById(R.id.dialog_left_btn).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("http://www.site.example/User/CheckUser.asp?UserName=late01"));
	}

	@Test
	public void renameChangesTheAliasTheServerHolds() throws Exception {
		open("rename01", false);
		String id = held("rename01").split("\\|")[0];
		row(0).findViewById(R.id.btn_edit).performClick();
		// In the edit menu the middle button renames and the left one deletes.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_mid_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("这个名字一共有二十一个字符的长度超过了限制");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("别名长度不能找过20个字符", ShadowToast.getTextOfLatestToast());

		row(0).findViewById(R.id.btn_edit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_mid_btn).performClick();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("应用题");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> "应用题".equals(text(0, R.id.text_titleName)));
		// The accepted alias replaces the second field of that question's line on the server.
		assertTrue(held("rename01").startsWith(id + "|应用题|"));
	}

	@Test
	public void deleteRemovesTheQuestionFromTheServer() throws Exception {
		open("delete01", false);
		String id = held("delete01").split("\\|")[0];
		row(0).findViewById(R.id.btn_edit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_left_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除该题目吗？", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
		confirm.findViewById(R.id.dialog_left_btn).performClick();
		// The wait ends when the first row shows the next question. The server then holds 11
		// lines, and none of them carries the deleted id.
		StandIn.waitFor(() -> "2026-12-11 20:55".equals(text(0, R.id.text_date)));
		assertEquals(11, held("delete01").split("\n").length);
		assertTrue(!held("delete01").contains(id + "|"));
	}
}

/*
 * Tests CreatePaperActivity, which builds a test paper from the knowledge points ticked in a
 * book's chapter tree, together with the Create_Paper_StuActivity it starts. setUp signs in the
 * user, stores selectBookId 7001 and opens the activity for a maths book. A settings dialog
 * collects question counts and a difficulty, and a list dialog then confirms the points. The
 * started intent carries the points, the counts and the difficulty, and the paper screen turns
 * them into a URL and exposes an "fdw" JavaScript interface.
 */
package com.lorvaro.newpage;

import static com.lorvaro.newpage.AutonomyTestActivityTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.NewAnswerActivity;
import com.lorvaro.StandIn;
import com.lorvaro.Util.UserConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreatePaperActivityTest {

	private CreatePaperActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		AutonomyTestActivityTest.signIn("tester06", false);
		// selectBookId is stored in the current user's preferences before the activity starts, and
		// it shows up in the paper URL as bookId=7001.
		new UserConfig(RuntimeEnvironment.getApplication()).getCurrentUserSharedPreferences().edit()
				.putString("selectBookId", "7001").commit();
		Intent intent = new Intent().putExtra("title", "七年级数学上册").putExtra("subject", "初中数学");
		activity = Robolectric.buildActivity(CreatePaperActivity.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.new_listView);
		TextView title = (TextView) activity.findViewById(R.id.new_top_title);
		// The title is read only after it shows the intent's title, before any list use.
		StandIn.waitFor(() -> "七年级数学上册".equals(title.getText().toString()));
	}

	/** Opens the chapter and ticks its knowledge points. */
	private void tick(int chapter) {
		// Opening a chapter replaces the list with its points, and then every visible checkbox on
		// that level is ticked.
		list.performItemClick(null, chapter, 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.checkbox)).setChecked(true);
		}
	}

	private Dialog settings() {
		activity.findViewById(R.id.btn_chosed_knowledage).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void set(Dialog d, int id, String count) {
		((EditText) d.findViewById(id)).setText(count);
	}

	@Test
	public void buildsAPaperOnTheTickedPointsAndOpensItsAnswers() throws Exception {
		tick(1);
		Dialog d = settings();
		// Adds one choice, one fill-in and one worked question; the intent then carries jie=1, and
		// the URL carries 1 for each kind.
		d.findViewById(R.id.xuan_jia).performClick();
		d.findViewById(R.id.tian_jia).performClick();
		d.findViewById(R.id.jie_jia).performClick();
		d.findViewById(R.id.dialog_ok).performClick();
		AlertDialog points = ShadowAlertDialog.getLatestAlertDialog();
		// Chapter 1's two ticked points appear in the confirmation list, and on confirm they are
		// passed as ids joined with a trailing comma, "721,722,".
		assertEquals(2, points.getListView().getAdapter().getCount());
		assertEquals("解一元一次方程", points.getListView().getAdapter().getItem(1));
		points.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent start = shadowOf(activity).getNextStartedActivity();
		assertEquals("721,722,", start.getStringExtra("selectKnows"));
		assertEquals(1, start.getIntExtra("jie", 0));
		// The difficulty defaults to 中 (medium) when the user changes none of the difficulty
		// boxes.
		assertEquals("中", start.getStringExtra("diff"));
		assertTrue(activity.isFinishing());
		Create_Paper_StuActivity paper = Robolectric.buildActivity(Create_Paper_StuActivity.class, start).setup().get();
		// The paper URL URL-encodes the point ids, the subject and the difficulty, and takes
		// bookId from selectBookId.
		String url = shadowOf(paper.web_paper).getLastLoadedUrl();
		assertEquals("http://server.example:9095/znjxpt20150120/bookOnlineByStudentDIY?username=tester06&accessmode=Android"
				+ "&knowIds=721%2C722%2C&subject=%E5%88%9D%E4%B8%AD%E6%95%B0%E5%AD%A6&bookId=7001"
				+ "&xuanzeNum=1&tiankongNum=1&jiedaNum=1&paperDiff=%E4%B8%AD", url);
		String page = StandIn.get(url.substring(url.indexOf("/znjxpt")));
		assertTrue(page.contains("var ids = [\"sx1002\",\"sx1003\",\"sx1001\"]"));
		assertTrue(page.contains("fdw.openQuestion('sx1003', '初中数学')"));

		Create_Paper_StuActivity.myJavaScript fdw = (Create_Paper_StuActivity.myJavaScript) shadowOf(paper.web_paper)
				.getJavascriptInterface("fdw");
		// The left button of each dialog runs a JavaScript call in the web view:
		// startPaperTimeCallBack after the start prompt, and savePaper after the hand-in prompt.
		fdw.startPaperTime("本卷共 3 题，限时 6 分钟，点确定开始答题。");
		assertEquals("本卷共 3 题，限时 6 分钟，点确定开始答题。", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		assertEquals("javascript:startPaperTimeCallBack();", shadowOf(paper.web_paper).getLastLoadedUrl());
		fdw.submitPaper("确定交卷吗？");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		assertEquals("javascript:savePaper();", shadowOf(paper.web_paper).getLastLoadedUrl());
		fdw.openQuestion("sx1003", "数学");
		Intent answer = shadowOf(paper).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("loadDBAnswerHtml", answer.getStringExtra("cmd"));
		assertEquals("sx1003", answer.getStringExtra("questId"));
		// The subject extra is 初中数学 even though the page passed 数学.
		assertEquals("初中数学", answer.getStringExtra("subject"));
		// The bridge is called from another thread, so the dialog appears only after the main
		// looper has run what the bridge posted.
		Thread bridge = new Thread(() -> fdw.alertDialog("还有题目未作答"));
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("还有题目未作答", dialogText());
	}

	@Test
	public void aLeafUntickedInATickedChapterStaysUnticked() {
		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox)).setChecked(true);
		list.performItemClick(null, 1, 0);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox)).setChecked(false);
		activity.onBackPressed();
		// Binds the chapter row again, as the list would when it is redrawn, before the points are
		// gathered.
		list.getAdapter().getView(1, null, list);
		activity.show_selectKnow();
		AlertDialog points = ShadowAlertDialog.getLatestAlertDialog();
		// Only the point that is still ticked is offered, which shows the chapter tick did not
		// override the unticked point.
		assertEquals(1, points.getListView().getAdapter().getCount());
		assertEquals("解一元一次方程", points.getListView().getAdapter().getItem(0));
	}

	@Test
	public void anotherBookTreeReachesTheListOnlyWhenComplete() {
		// Runs the background work of each AsyncTask inline, so that only the main-thread step is
		// left for the idle below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Object shown = activity.currentNode;
		activity.onActivityResult(12, 20, new Intent().putExtra("id", "7002").putExtra("name", "八年级数学上册"));
		// Until the main looper runs, the old tree stays as currentNode, so the list never sees a
		// half-built tree.
		assertSame(shown, activity.currentNode);
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the list shows the first chapter of book 7002.
		assertEquals("第十一章 三角形", ((CreatePaperActivity.Node) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void thePaperTakesOneToThirtyQuestionsADifficultyAndAPoint() {
		Dialog d = settings();
		set(d, R.id.xuan_num, "29");
		d.findViewById(R.id.tian_jia).performClick();
		d.findViewById(R.id.tian_jia).performClick();
		assertEquals("试卷总题数不能超过30道", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((EditText) d.findViewById(R.id.tian_num)).getText().toString());
		set(d, R.id.jie_num, "5");
		d.findViewById(R.id.dialog_ok).performClick();
		assertEquals("试卷总题数不能超过30道", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.dialog_cancl).performClick();
		// The dialog opened after cancel starts with no counts, so OK reports that no question
		// count was chosen.
		d = settings();
		d.findViewById(R.id.dialog_ok).performClick();
		assertEquals("您还未选择题目数", ShadowToast.getTextOfLatestToast());
		set(d, R.id.xuan_num, "2");
		((CheckBox) d.findViewById(R.id.paper_er)).setChecked(false);
		d.findViewById(R.id.dialog_ok).performClick();
		assertEquals("请选择试卷难度", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		((CheckBox) d.findViewById(R.id.paper_san)).setChecked(true);
		d.findViewById(R.id.dialog_ok).performClick();
		assertEquals("请选择知识点", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());

		// After chapter 0's points are ticked, one choice question with paper_yi ticked goes on to
		// the confirmation list.
		tick(0);
		d = settings();
		set(d, R.id.xuan_num, "1");
		((CheckBox) d.findViewById(R.id.paper_yi)).setChecked(true);
		d.findViewById(R.id.dialog_ok).performClick();
		AlertDialog points = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(points).clickOnItem(0);
		points.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(activity).getNextStartedActivity();
		// Confirming after the first item is clicked starts the paper with the single point id
		// "712," and difficulty 易 (easy).
		assertEquals("712,", start.getStringExtra("selectKnows"));
		assertEquals("易", start.getStringExtra("diff"));
	}
}

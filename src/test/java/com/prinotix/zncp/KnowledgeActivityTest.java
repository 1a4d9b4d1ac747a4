/*
 * Exercises the assessment screens. KnowledgeActivity fetches a tree of knowledge points into an
 * expandable list, the test ticks points and picks difficulty and count, and the OK button starts
 * WebActivity with a getExam URL built from them. WebActivity sends answer links to
 * ResultActivity, which passes other links to outside apps. The screen and list fields are set by
 * open(). The helpers rows, row and tick see only the list's laid-out child views, so collapsed
 * children never appear among them.
 */
package com.prinotix.zncp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.StandIn;
import com.lorvaro.config.SystemConfig;
import com.prinotix.zncp.tree.Node;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeActivityTest {

	/**
	 * Base of every exam and answer URL the tests expect, including its port.
	 */
	private static final String PAPERCHECK = "http://www.site.example:9095/papercheck/";

	private KnowledgeActivity screen;
	private ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/** Enters the assessment and waits until the point tree is listed. */
	private void open() throws Exception {
		// Entered through the assessment button of ZNCPActivity, so the intent is the one the app
		// itself builds.
		ZNCPActivity entry = Robolectric.buildActivity(ZNCPActivity.class).setup().get();
		entry.findViewById(R.id.btn_questtyle).performClick();
		screen = Robolectric.buildActivity(KnowledgeActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
		list = (ExpandableListView) screen.findViewById(R.id.parent_listView);
		// The tree loads asynchronously; the test waits until at least one group is listed.
		StandIn.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		// Loading shows a progress dialog that must be closed once the tree is in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The texts of the rows the list shows. */
	private String rows() {
		// Idling the main looper lets the list lay out changes from expandGroup or a tick before
		// its child views are read.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(((TextView) row(i, "text_view")).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	/** A view of the i-th row shown: the group row's or the child row's view with this id suffix. */
	private View row(int i, String suffix) {
		View r = list.getChildAt(i);
		// Group rows carry know_text_view and know_check_select while child rows carry the child
		// ids, so a miss on the group id falls back to the child one; a suffix other than
		// "text_view" picks the check box.
		View group = r.findViewById(suffix.equals("text_view") ? R.id.know_text_view : R.id.know_check_select);
		return group != null ? group : r.findViewById(suffix.equals("text_view") ? R.id.know_childtext_view : R.id.know_childcheck_select);
	}

	/** Ticks the check box of the row showing this text. */
	private void tick(String text) {
		rows();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) row(i, "text_view")).getText().toString().equals(text)) {
				((CheckBox) row(i, "check")).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private Intent makePaper() {
		screen.findViewById(R.id.btn_ok).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void chosenPointsCountAndDifficultyGiveAnExam() throws Exception {
		open();
		assertEquals("有理数 整式", rows());
		list.expandGroup(0);
		assertEquals("有理数 正数和负数 有理数的加减法 整式", rows());
		tick("有理数的加减法");
		// This button switches the list to another set of points; the earlier tick still counts,
		// as 102 in the URL below shows.
		screen.findViewById(R.id.btn_quest_jh).performClick();
		assertEquals("三角形 三角形的内角和 全等三角形 四边形", rows());
		tick("三角形");
		((Spinner) screen.findViewById(R.id.spinner_questdiff)).setSelection(1);
		((Spinner) screen.findViewById(R.id.spinner_questnum)).setSelection(1);

		Intent exam = makePaper();
		assertEquals(WebActivity.class.getName(), exam.getComponent().getClassName());
		// Position 1 of the difficulty and count spinners gives 中等 and 10, and the points are the
		// ticked child 102 plus 201,202 from the ticked group.
		assertEquals(PAPERCHECK + "getExam.action?questDiff=中等&points=102,201,202&questCount=10", exam.getStringExtra("url"));
		WebActivity page = Robolectric.buildActivity(WebActivity.class, exam).setup().get();
		assertEquals(exam.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.bookmarkview)).getLastLoadedUrl());

		// The page is fetched again with the difficulty percent-encoded for HTTP, while the app's
		// URL keeps the raw characters.
		String html = StandIn.get("/papercheck/getExam.action?questDiff=" + URLEncoder.encode("中等", "UTF-8")
				+ "&points=102,201,202&questCount=10");
		assertTrue(html.contains("<li>计算：-3.5+2-(-1.5)</li>"));
		assertTrue(html.contains("<li>直角三角形的一个锐角是35°，另一个锐角是多少度？</li>"));
		// A question outside the chosen points must not be on the paper.
		assertFalse(html.contains("计算：(-7)+3"));
		assertTrue(html.contains("<a href=\"getAnswer.action?ids=5,10,11\">"));
	}

	@Test
	public void theExamsLinkShowsTheResultWhoseLinksGoToTheBrowser() throws Exception {
		Intent exam = new Intent().putExtra("url", PAPERCHECK + "getExam.action?questDiff=容易&points=102&questCount=5");
		WebActivity page = Robolectric.buildActivity(WebActivity.class, exam).setup().get();
		WebView web = (WebView) page.findViewById(R.id.bookmarkview);
		String result = PAPERCHECK + "getAnswer.action?ids=3,4";
		// True means the WebView does not load the link itself; the result link opens
		// ResultActivity with the same URL instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, result));
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(result, next.getStringExtra("url"));

		ResultActivity answers = Robolectric.buildActivity(ResultActivity.class, next).setup().get();
		WebView resultView = (WebView) answers.findViewById(R.id.bookmarkview);
		assertEquals(result, shadowOf(resultView).getLastLoadedUrl());
		assertTrue(StandIn.get("/papercheck/getAnswer.action?ids=3,4").contains("计算：5-(-2)<br>答案：7"));
		// Links on the result page go to an ACTION_VIEW intent, not to the result view.
		assertTrue(shadowOf(resultView).getWebViewClient().shouldOverrideUrlLoading(resultView, "http://www.site.example/new/"));
		Intent browser = shadowOf(answers).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.site.example/new/", browser.getDataString());
	}

	@Test
	public void noPointChosenMakesNoPaper() throws Exception {
		open();
		assertNull(makePaper());
		assertEquals("没有选中任何知识点!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTreeThatCannotBeLoadedOffersTheNetworkSettings() throws Exception {
		String site = SystemConfig.webSiteUrl;
		// Pointing the site at an unreachable host only while the screen is created makes the tree
		// download fail; finally restores it even if creation throws.
		SystemConfig.webSiteUrl = "http://offline.example";
		try {
			screen = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
		} finally {
			SystemConfig.webSiteUrl = site;
		}
		// The progress dialog is the latest dialog at first, so the wait is for one that has a
		// content text.
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("知识点下载失败，请检查网络", ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
		// The middle button must finish the screen.
		d.findViewById(R.id.dialog_mid_btn).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aReusedRowLeavesTheChoiceOfTheRowItShowedBefore() throws Exception {
		open();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// A null convertView gives a fresh row, whose check box is then ticked for child 0.
		View row = adapter.getChildView(0, 0, false, null, list);
		((CheckBox) row.findViewById(R.id.know_childcheck_select)).performClick();
		// Reusing that row for child 1 must not carry the tick over: child 0's node stays selected
		// and child 1's stays clear.
		adapter.getChildView(0, 1, false, row, list);
		assertTrue(((Node) adapter.getChild(0, 0)).isSelect());
		assertFalse(((Node) adapter.getChild(0, 1)).isSelect());
	}

	@Test
	public void aTreeSentWithoutALengthClosesItsProgress() throws Exception {
		open();
		// The callbacks are called directly on the main thread; no network work runs.
		KnowledgeActivity.downFile task = screen.new downFile();
		task.onPreExecute();
		// A total of zero and an unknown length of -1 must not break the progress dialog.
		task.onProgressUpdate(0, 0);
		task.onProgressUpdate(-1, 1024);
		// Handing over the served tree JSON must close the dialog and list the same two groups as
		// a normal load.
		task.onPostExecute(StandIn.get("/papercheck/js/tree-point.json"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("有理数 整式", rows());
	}

	@Test
	public void aResultLinkThatNoAppOpensLeavesTheResultShown() throws Exception {
		ResultActivity answers = Robolectric.buildActivity(ResultActivity.class, new Intent().putExtra("url", PAPERCHECK + "getAnswer.action?ids=3,4")).setup().get();
		WebView view = (WebView) answers.findViewById(R.id.bookmarkview);
		// With activity checking on, no app handles the weixin link; the link must still count as
		// handled and the result screen must stay open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl/chat"));
		assertFalse(answers.isFinishing());
	}
}

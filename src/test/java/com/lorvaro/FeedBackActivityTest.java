/*
 * Checks the error-report list and its detail screen against the StandIn server. Each test logs a
 * user in, files reports through the same saveIdea request the answer screen sends, then opens the
 * list. Tapping a row starts the detail screen, which openReport builds from the intent the list
 * started, so the test sees exactly the extras the list passed. From the detail screen the
 * reported answer can be opened. A user with no reports gets the server's message in a dialog
 * instead of a list.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoRix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	/**
	 * Set by open() and read by openReport(), so open() must run before any row is tapped.
	 */
	private FeedBackActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	private void open() throws Exception {
		activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.feed_list);
		// Loading is asynchronous, so the wait ends on either outcome: a user with reports gets an
		// adapter, and one without gets an alert whose dialog_content view exists (&& binds before
		// ||).
		StandIn.waitFor(() -> list.getAdapter() != null || ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_content) != null);
	}

	/** An error report on an answer, as the answer screen sends it. */
	static void report(String user, String answerId, String text) throws Exception {
		// Only the text is URL-encoded, as UTF-8 because it is Chinese; user and answer id go in
		// as they are, and an empty answerId files a report tied to no answer.
		StandIn.get("/jcb/saveIdea?userName=" + user + "&answer_id=" + answerId + "&context=" + URLEncoder.encode(text, "UTF-8"));
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps a report and opens the report screen with what the list passed. */
	private FeedBackInfoActivity openReport(int position) {
		// The row view is built fresh, with no convertView, and the position is also passed as the
		// row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(FeedBackInfoActivity.class.getName(), report.getComponent().getClassName());
		return Robolectric.buildActivity(FeedBackInfoActivity.class, report).setup().get();
	}

	@Test
	public void listsMyReportsWithTheSupportReplyAndOpensTheAnswer() throws Exception {
		AccountInfoActivityTest.login("fb01", "7");
		// The give endpoint answers with a question id; trim() drops surrounding whitespace so the
		// id can be compared with the intent extra later.
		String qid = StandIn.get("/stand-in/give?user=fb01&from=xiaohong").trim();
		report("fb01", qid, "答案中存在错别字");
		report("fb01", "", "解题步骤不清楚");
		open();
		// Two reports give two rows, and the later report is at row 0, so the report linked to an
		// answer sits at position 1.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("解题步骤不清楚", text(first, R.id.feed_context));
		// The date must read like 2024-01-31 08:05:09, that is yyyy-MM-dd HH:mm:ss.
		assertTrue(text(first, R.id.feed_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		FeedBackInfoActivity report = openReport(1);
		assertEquals("答案中存在错别字", text(report.getWindow().getDecorView(), R.id.edit_ans));
		assertTrue(text(report.getWindow().getDecorView(), R.id.txt_ans).startsWith("fb01\n 于 "));
		assertEquals(View.VISIBLE, report.findViewById(R.id.kefu_ans).getVisibility());
		assertTrue(text(report.getWindow().getDecorView(), R.id.txt_kefuans).startsWith("客服-小乐\n 于 "));
		assertEquals("已核实，答案已修正，感谢您的纠错！", text(report.getWindow().getDecorView(), R.id.edit_kefuans));
		// This report carries a support reply and a points line; a report without a reply hides
		// kefu_ans, as the next test shows.
		assertEquals("获得积分：5", text(report.getWindow().getDecorView(), R.id.txt_count));

		report.findViewById(R.id.open_ans).performClick();
		Intent answer = shadowOf(report).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("userAnswer", answer.getStringExtra("cmd"));
		assertEquals(qid, answer.getStringExtra("id"));
		// The server must still serve the answer HTML for the id the detail screen passed on.
		assertTrue(StandIn.get("/jcb/loadAnswerHtmlBySID?id=" + qid) != null);
	}

	@Test
	public void aReportWithoutReplyShowsNoReply() throws Exception {
		AccountInfoActivityTest.login("fb02", "7");
		report("fb02", "", "其他");
		open();
		FeedBackInfoActivity report = openReport(0);
		assertEquals(View.GONE, report.findViewById(R.id.kefu_ans).getVisibility());
	}

	@Test
	public void withoutReportsTheServersMessageIsShown() throws Exception {
		AccountInfoActivityTest.login("fb03", "7");
		open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有提交过纠错反馈", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
		dialog.findViewById(R.id.dialog_left_btn).performClick();
		// The left button of the no-reports dialog closes the list screen.
		assertTrue(activity.isFinishing());
	}
}

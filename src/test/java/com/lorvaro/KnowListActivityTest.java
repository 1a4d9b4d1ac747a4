/*
 * Runs KnowListActivity under Robolectric and checks its list of knowledge points by row label
 * rather than by position. The rows appear only some time after setup, so each test waits for them
 * through StandIn.waitFor before reading any. One test walks from a root row to its leaves and
 * checks what a leaf starts. The other steps through the subject spinner and checks the first root
 * row of each subject.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravoRix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KnowListActivityTest {

	private KnowListActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		activity = Robolectric.buildActivity(KnowListActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.new_listView);
	}

	private String title(int position) {
		// Asks the adapter for a new row view with no recycled view, so the text comes from the
		// adapter's data at that position and not from what the ListView currently draws.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView)).getText().toString();
	}

	private void tap(String title) {
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(title(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
				return;
			}
		}
		// A label that matches no row fails the test here, rather than leaving the click undone.
		throw new AssertionError("no row " + title);
	}

	@Test
	public void leafWithVideoOpensTheMicroLesson() throws Exception {
		StandIn.waitFor(() -> list.getCount() == 2);
		assertEquals("代数", title(0));
		tap("代数");
		// Tapping a row that has children shows its label in the top title and replaces the rows
		// with its children, which is why the next tap finds a child label.
		assertEquals("代数", ((TextView) activity.findViewById(R.id.new_top_title)).getText().toString());
		tap("一元一次方程");
		StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeikeActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://www.site.example/weike/MATH/18c5b7b538287a0b.mp4", video.getStringExtra("url"));

		// A leaf without a video shows the toast and starts nothing; back then returns to the two
		// root rows and keeps the activity open.
		tap("二元一次方程组");
		StandIn.waitFor(() -> "微课正在制作中".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onBackPressed();
		assertEquals(2, list.getCount());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void subjectsFollowTheSpinnersOrder() throws Exception {
		StandIn.waitFor(() -> list.getCount() == 2);
		Spinner subjects = (Spinner) activity.findViewById(R.id.spn_grade_subject);
		String[] roots = { "代数", "化学方程式", "机械运动", "数与代数" };
		for (int i = 0; i < roots.length; i++) {
			final int position = i;
			subjects.setSelection(i);
			// Position i of the subject spinner must bring roots[i] to the top; position is a
			// final copy of i for the lambda, and the last position selected is the one checked
			// below.
			StandIn.waitFor(() -> list.getCount() > 0 && roots[position].equals(title(0)));
		}
		assertEquals("小学数学", subjects.getSelectedItem());
	}
}

/*
 * Tests TransErrorActivity, which is opened with an "open" bundle holding an "openScjAnswer"
 * command, a question id and a title. The first case finds the user's question whose listed line
 * ends in "|1|0", then expects the reason text, the given title and an 80-pixel-wide image. The
 * second case opens a freshly given question and expects the image but an empty reason and no
 * further screen. setUp runs StandIn.start() before each case, because both cases fetch through
 * StandIn.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.camera.TransErrorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransErrorActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/**
	 * Puts the command, id and title into one bundle under the key "open" and runs the activity
	 * through setup, so onCreate reads all three together.
	 */
	private TransErrorActivity open(String id) {
		Bundle open = new Bundle();
		open.putString("cmd", "openScjAnswer");
		open.putString("id", id);
		open.putString("title", "翻译失败");
		return Robolectric.buildActivity(TransErrorActivity.class, new Intent().putExtra("open", open)).setup().get();
	}

	@Test
	public void unreadablePhotoShowsItsImageAndTheReason() throws Exception {
		// id stays null if no line ends in "|1|0"; if several lines match, the last one wins
		// because the loop keeps overwriting id.
		String id = null;
		StandIn.get("/stand-in/give?user=trans01&from=xiaoming");
		for (String line : StandIn.get("/stand-in/questions?user=trans01").split("\n")) {
			if (line.endsWith("|1|0")) {
				id = line.split("\\|")[0];
			}
		}
		TransErrorActivity activity = open(id);
		TextView reason = (TextView) activity.findViewById(R.id.error_show);
		// The reason text is still empty right after setup, so the checks wait until it has some
		// text.
		StandIn.waitFor(() -> reason.getText().length() > 0);
		assertEquals("照片太模糊，无法识别题目，请在光线充足处重新拍摄。", reason.getText().toString());
		assertEquals("翻译失败", ((TextView) activity.findViewById(R.id.error_text)).getText().toString());
		assertEquals(80, ((ImageView) activity.findViewById(R.id.myimageview)).getDrawable().getIntrinsicWidth());
		// Ends the case only after the latest dialog has been dismissed.
		StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void answeredQuestionHasNoExplanation() throws Exception {
		// The trimmed text returned by the give call is used directly as the question id.
		TransErrorActivity activity = open(StandIn.get("/stand-in/give?user=trans02&from=xiaohong").trim());
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.myimageview).getVisibility());
		assertEquals("", ((TextView) activity.findViewById(R.id.error_show)).getText().toString());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}

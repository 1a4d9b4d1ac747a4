/*
 * Checks each of the four trial previews of TiYanPageActivity. For each, the page is opened with
 * an "action" extra and must show the matching background drawable, and its go button must start
 * the matching module with userType "tiyan" and finish the page. The three arrays are read in
 * parallel by index, so their orders must stay aligned.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravoRix.R;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;
import com.prinotix.jcztc.BookShelfActivity;
import com.prinotix.sjzx.SJZXMainActivity;
import com.prinotix.syzx.SYZXMainActivity;
import com.prinotix.zncp.ZNCPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TiYanPageActivityTest {

	@Test
	public void eachPreviewShowsItsPageAndOpensItsModuleAsTrial() {
		User user = new User();
		user.setUserName("trial01");
		user.setUser_type(3);
		// The user with type 3 is saved once through UserConfig, before the first page is built,
		// and it stays saved for every index of the loop.
		new UserConfig(RuntimeEnvironment.getApplication()).saveUser(user);
		String[] actions = { "jcztc", "sjzx", "syzx", "zncp" };
		int[] pages = { R.drawable.tyjcztc, R.drawable.tysjzx, R.drawable.tysyzx, R.drawable.tyzncp };
		Class<?>[] modules = { BookShelfActivity.class, SJZXMainActivity.class, SYZXMainActivity.class, ZNCPActivity.class };
		for (int i = 0; i < actions.length; i++) {
			// A new activity is built for each action, because the click below finishes the page
			// and asserts that it is finishing.
			TiYanPageActivity page = Robolectric.buildActivity(TiYanPageActivity.class,
					new Intent().putExtra("action", actions[i])).setup().get();
			assertEquals(pages[i], shadowOf(page.findViewById(R.id.image_background).getBackground()).getCreatedFromResId());
			page.findViewById(R.id.btn_goty).performClick();
			// getNextStartedActivity takes the started intent off the queue, so each index reads
			// only the intent that its own click produced.
			Intent module = shadowOf(page).getNextStartedActivity();
			assertEquals(modules[i].getName(), module.getComponent().getClassName());
			assertEquals("tiyan", module.getStringExtra("userType"));
			assertTrue(page.isFinishing());
		}
	}
}

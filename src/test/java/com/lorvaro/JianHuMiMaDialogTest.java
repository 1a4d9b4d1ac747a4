/*
 * Tests the guardian-password keypad screen. open() saves a user with the given jhmm through
 * UserConfig and then starts JianHuMiMa_dialog, which reads that user. press() clicks the given
 * buttons in order. The stored six digits followed by confirm finish the screen with result code
 * 20. A wrong entry puts "密码错误" on the masked field and keeps the screen open, and the delete key
 * empties the entry. In these tests default_pass is visible for the stored password "666666" and
 * hidden for "135790".
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.dravoRix.R;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JianHuMiMaDialogTest {

	private JianHuMiMa_dialog open(String guardianPassword) {
		User user = new User();
		user.setUserName("parent01");
		// The password is saved before the activity is built so the screen finds it when created.
		user.setJhmm(guardianPassword);
		new UserConfig(RuntimeEnvironment.getApplication()).saveUser(user);
		return Robolectric.buildActivity(JianHuMiMa_dialog.class).setup().get();
	}

	private void press(Activity a, int... keys) {
		for (int key : keys) {
			a.findViewById(key).performClick();
		}
	}

	@Test
	public void storedDigitsGiveResult20() {
		JianHuMiMa_dialog dialog = open("135790");
		press(dialog, R.id.jhmm_1, R.id.jhmm_3, R.id.jhmm_5, R.id.jhmm_7, R.id.jhmm_9, R.id.jhmm_0, R.id.sure_jhmm);
		assertTrue(dialog.isFinishing());
		assertEquals(20, shadowOf(dialog).getResultCode());
		assertEquals(View.GONE, dialog.findViewById(R.id.default_pass).getVisibility());
	}

	@Test
	public void otherDigitsAreRefusedAndDeleteClears() {
		JianHuMiMa_dialog dialog = open("666666");
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.default_pass).getVisibility());
		// Five sixes are refused even though each digit matches, so the full length is needed.
		press(dialog, R.id.jhmm_6, R.id.jhmm_6, R.id.jhmm_6, R.id.jhmm_6, R.id.jhmm_6, R.id.sure_jhmm);
		EditText entry = (EditText) dialog.findViewById(R.id.jhmm_id);
		assertTrue(entry.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertFalse(dialog.isFinishing());
		assertEquals("密码错误", entry.getError().toString());
		press(dialog, R.id.jhmm_del);
		// A single delete press clears the whole entry, not just one digit.
		assertEquals("", entry.getText().toString());
		press(dialog, R.id.jhmm_6, R.id.jhmm_6, R.id.jhmm_6, R.id.jhmm_6, R.id.jhmm_6, R.id.jhmm_6, R.id.sure_jhmm);
		assertEquals(20, shadowOf(dialog).getResultCode());
		// Cancel is pressed after the result has been set; nothing is asserted about it.
		press(dialog, R.id.cancel_jhmm);
	}
}

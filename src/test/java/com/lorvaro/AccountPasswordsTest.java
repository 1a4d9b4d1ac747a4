/*
 * Tests of the login-password and guardian-password change pages against StandIn. A successful
 * change updates both the server's record and the stored user. A wrong old password is refused by
 * the server. A malformed new password is stopped on the page with a field error and no request.
 * An unreachable server produces a toast and leaves the stored user unchanged. send and
 * sendUnreached tap a button and wait for the asynchronous outcome.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.Util.MD5;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountPasswordsTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String error(int id) {
		CharSequence e = ((EditText) activity.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** Taps the button and returns the message of the dialog that the server's answer brings. */
	private String send(int button) throws Exception {
		// Keeping the previous dialog means the wait ends only on a new dialog that has its
		// content view.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(button).performClick();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_content) != null);
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_content)).getText().toString();
	}

	private static String heldMd5(String name) throws Exception {
		String held = StandIn.get("/stand-in/user?name=" + name);
		// Takes the value after "passwordMd5=" (12 characters) up to the end of that line. For
		// example, "passwordMd5=ab12\n" gives "ab12".
		return held.substring(held.indexOf("passwordMd5=") + 12, held.indexOf("\n", held.indexOf("passwordMd5=")));
	}

	private void changePassword(String oldPassword, String newPassword, String confirm) {
		type(R.id.mima_oldpassword, oldPassword);
		type(R.id.mima_newpassword, newPassword);
		type(R.id.mima_connfirmpassword, confirm);
	}

	@Test
	public void changesTheLoginPassword() throws Exception {
		AccountInfoActivityTest.login("pwd01", "7");
		activity = Robolectric.buildActivity(AccountChangePasswordActivity.class).setup().get();
		assertEquals("pwd01", ((TextView) activity.findViewById(R.id.mima_id)).getText().toString());
		changePassword("abc123", "xyz789", "xyz789");
		assertEquals("修改成功，请退出重新登录！", send(R.id.mima_confirmbutton));
		// The server's hash is compared in lower case, while the stored user keeps getMD5ofStr's
		// output unchanged.
		assertEquals(new MD5().getMD5ofStr("xyz789").toLowerCase(), heldMd5("pwd01"));
		assertEquals(new MD5().getMD5ofStr("xyz789"), new UserConfig(activity).getCurrentUser().getPassword());
	}

	@Test
	public void aWrongOldPasswordIsRefused() throws Exception {
		AccountInfoActivityTest.login("pwd02", "7");
		activity = Robolectric.buildActivity(AccountChangePasswordActivity.class).setup().get();
		changePassword("abc124", "xyz789", "xyz789");
		// After the refusal, both the server's hash and the stored password still match abc123.
		assertEquals("原密码错误", send(R.id.btn_over));
		assertEquals(new MD5().getMD5ofStr("abc123").toLowerCase(), heldMd5("pwd02"));
		assertEquals(new MD5().getMD5ofStr("abc123"), new UserConfig(activity).getCurrentUser().getPassword());
	}

	@Test
	public void aBadNewPasswordIsNotSent() throws Exception {
		AccountInfoActivityTest.login("pwd03", "7");
		activity = Robolectric.buildActivity(AccountChangePasswordActivity.class).setup().get();
		// Three bad inputs: "abc" fails the 6 to 12 length check, "abc_123" has the right length
		// but an underscore, and a mismatched confirmation flags the confirm field. No dialog ever
		// appears, which shows nothing was sent.
		changePassword("abc123", "abc", "abc");
		activity.findViewById(R.id.mima_confirmbutton).performClick();
		assertEquals("密码长度应6位到12位之间！", error(R.id.mima_newpassword));
		changePassword("abc123", "abc_123", "abc_123");
		activity.findViewById(R.id.mima_confirmbutton).performClick();
		assertEquals("由6-12个英文字母、数字组成", error(R.id.mima_newpassword));
		changePassword("abc123", "abc1234", "abc1235");
		activity.findViewById(R.id.mima_confirmbutton).performClick();
		assertEquals("确认密码和新密码不相同!", error(R.id.mima_connfirmpassword));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(new MD5().getMD5ofStr("abc123").toLowerCase(), heldMd5("pwd03"));
	}

	private void changeJh(String oldPassword, String newPassword, String confirm) {
		type(R.id.jh_oldpassword, oldPassword);
		type(R.id.jh_newpassword, newPassword);
		type(R.id.jh_confirmpassword, confirm);
	}

	@Test
	public void changesTheGuardianPassword() throws Exception {
		AccountInfoActivityTest.login("jh01", "7");
		activity = Robolectric.buildActivity(AccountChangeJhPasswordActivity.class).setup().get();
		assertEquals("jh01", ((TextView) activity.findViewById(R.id.jh_id)).getText().toString());
		changeJh("666666", "135790", "135790");
		assertEquals("监护密码修改成功", send(R.id.jh_confirmbutton));
		assertEquals("135790", StandIn.get("/stand-in/jhpassword?name=jh01"));
		assertEquals("135790", new UserConfig(activity).getCurrentUser().getJhmm());
	}

	@Test
	public void aWrongOrBadGuardianPasswordIsRefused() throws Exception {
		AccountInfoActivityTest.login("jh02", "7");
		activity = Robolectric.buildActivity(AccountChangeJhPasswordActivity.class).setup().get();
		// "12345" is too short. "12345a" has six characters but one is not a digit. Neither one
		// opens a dialog.
		changeJh("666666", "12345", "12345");
		activity.findViewById(R.id.jh_confirmbutton).performClick();
		assertEquals("密码长度应6位数字！", error(R.id.jh_newpassword));
		changeJh("666666", "12345a", "12345a");
		activity.findViewById(R.id.jh_confirmbutton).performClick();
		assertEquals("由6个数字组成", error(R.id.jh_newpassword));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		changeJh("111111", "135790", "135790");
		// The server refuses the wrong old guardian password, and both the server's and the app's
		// copies stay 666666.
		assertEquals("原监护密码错误", send(R.id.btn_over));
		assertEquals("666666", StandIn.get("/stand-in/jhpassword?name=jh02"));
		assertEquals("666666", new UserConfig(activity).getCurrentUser().getJhmm());
	}

	/** Taps the button with the server out of reach and returns the toast that says so, once the spinner is gone. */
	private String sendUnreached(int button) throws Exception {
		// Points the static server address at a .invalid host, which never resolves, so the
		// request fails. The finally block restores the address even if the wait times out.
		String server = SystemConfig.WEB_SERVER_URL;
		SystemConfig.WEB_SERVER_URL = "http://release.invalid/jcb/";
		int shown = ShadowToast.shownToastCount();
		try {
			activity.findViewById(button).performClick();
			StandIn.waitFor(() -> ShadowToast.shownToastCount() > shown);
		} finally {
			SystemConfig.WEB_SERVER_URL = server;
		}
		// The progress dialog must already be dismissed by the time the failure toast appears.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aPasswordChangeThatCannotReachTheServerSaysSo() throws Exception {
		AccountInfoActivityTest.login("pwd04", "7");
		activity = Robolectric.buildActivity(AccountChangePasswordActivity.class).setup().get();
		changePassword("abc123", "xyz789", "xyz789");
		assertEquals("密码修改失败，请检查网络", sendUnreached(R.id.mima_confirmbutton));
		assertEquals(new MD5().getMD5ofStr("abc123"), new UserConfig(activity).getCurrentUser().getPassword());

		activity = Robolectric.buildActivity(AccountChangeJhPasswordActivity.class).setup().get();
		changeJh("666666", "135790", "135790");
		assertEquals("监护密码修改失败，请检查网络", sendUnreached(R.id.jh_confirmbutton));
		assertEquals("666666", new UserConfig(activity).getCurrentUser().getJhmm());
	}
}

package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.Util.MD5;
import com.lorvaro.Util.UIUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Waits for the next screen the app starts and returns its intent. */
	private Intent nextStarted() throws InterruptedException {
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda hand the intent out; getNextStartedActivity removes
		// the intent it returns, so it is kept from the call that gives non-null.
		StandIn.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	private Intent launchAndPassTheSplash() throws InterruptedException {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Main is only expected to start LogoActivity; its instance is not needed afterwards.
		Robolectric.buildActivity(Main.class, launcher).setup();
		Intent logo = nextStarted();
		assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());
		Robolectric.buildActivity(LogoActivity.class, logo).setup();
		return nextStarted();
	}

	@Test
	public void startWithoutASavedUserGoesToLogin() throws Exception {
		Intent next = launchAndPassTheSplash();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Checks the static configuration in place once start-up has run.
		assertEquals("http://server.example:9095/jcb/", SystemConfig.WEB_SERVER_URL);
		assertEquals(Integer.valueOf(3), SystemConfig.knowledgeMap.get("勾股定理"));
	}

	@Test
	public void startWithASavedUserLogsInAgain() throws Exception {
		StandIn.register("saved0001", "abc123");
		User user = new User();
		user.setUserName("saved0001");
		user.setPassword(new MD5().getMD5ofStr("abc123"));
		// The saved password is the string from MD5.getMD5ofStr, the same form the login call
		// sends.
		new UserConfig(app).saveUser(user);
		assertEquals(user.getPassword(), new UserConfig(app).getUserPassword("saved0001"));
		assertEquals(HallActivity.class.getName(), launchAndPassTheSplash().getComponent().getClassName());

		user.setPassword(new MD5().getMD5ofStr("changed1"));
		new UserConfig(app).saveUser(user);
		assertEquals(LoginActivity.class.getName(), launchAndPassTheSplash().getComponent().getClassName());
	}

	@Test
	public void registeredUserLogsInToTheHall() throws Exception {
		StandIn.register("login0001", "abc123");
		LoginActivity login = StandIn.typeAndLogIn("login0001", "abc123");
		assertEquals(HallActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A successful login finishes the login screen and stores the current user locally.
		assertTrue(login.isFinishing());
		User saved = new UserConfig(app).getCurrentUser();
		assertEquals("login0001", saved.getUserName());
		assertEquals("666666", saved.getJhmm());
		// Accounts created through register start out overdue; only StandIn.makePaid changes that.
		assertTrue("a new account is not paid", saved.isOverdue());
		// A fresh login screen fills its name field with the last saved user.
		assertEquals("login0001", ((EditText) Robolectric.buildActivity(LoginActivity.class).setup().get()
				.findViewById(R.id.dl_username)).getText().toString());
	}

	@Test
	public void wrongPasswordAndIllegalNamesAreRefused() throws Exception {
		StandIn.register("login0002", "abc123");
		StandIn.typeAndLogIn("login0002", "wrong1");
		StandIn.waitFor(() -> StandIn.dialogText() != null);
		assertEquals("登录失败：用户名或密码错误", StandIn.dialogText());
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// A name with $ gets its own message; the wait is on that exact text because the earlier
		// dialog may still be the latest one.
		StandIn.typeAndLogIn("login$0002", "abc123");
		StandIn.waitFor(() -> "用户名或密码含非法字符，请输入正确的用户名及密码！".equals(StandIn.dialogText()));
	}

	@Test
	public void aBuildLockedToAnotherModelSaysSoAndGoesNoFurther() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Set after setup, so only the splash's later work sees the lock; restored in finally
		// because the field is static.
		SystemConfig.DECIVE_ONLY_ONE = "true";
		try {
			LinearLayout lay = (LinearLayout) logo.findViewById(R.id.lay);
			// The message is expected as the last child added to the splash layout.
			StandIn.waitFor(() -> lay.getChildAt(lay.getChildCount() - 1) instanceof TextView
					&& SystemConfig.ERROR_MODEL_MSG.equals(((TextView) lay.getChildAt(lay.getChildCount() - 1)).getText().toString()));
		} finally {
			SystemConfig.DECIVE_ONLY_ONE = "false";
		}
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aLoginThatCannotReachTheServerSaysSoAndAPhoneWithoutAnIdHasNone() throws Exception {
		StandIn.register("login0003", "abc123");
		String server = SystemConfig.WEB_SERVER_URL;
		// A host under .invalid does not resolve, so the login fails on the network rather than
		// with a refusal.
		SystemConfig.WEB_SERVER_URL = "http://release.invalid/jcb/";
		try {
			LoginActivity login = StandIn.typeAndLogIn("login0003", "abc123");
			StandIn.waitFor(() -> StandIn.dialogText() != null);
			assertNull(UIUtil.getDeviceId(login));
		} finally {
			SystemConfig.WEB_SERVER_URL = server;
		}
		assertEquals("登录失败：网络异常", StandIn.dialogText());
		// No progress dialog may still be showing once the failure dialog is up.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

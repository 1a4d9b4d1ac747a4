/*
 * Drives the sign-in flows of the partner builds chosen by SystemConfig.permission, from Main
 * through each partner's logo or login screen to HallActivity. launch sets the permission, builds
 * Main and returns the first screen it starts. nextStarted then takes each later screen from the
 * application's started-activity queue, which consumes it, so each call sees the next one.
 * installXXT and authorise play the partner app's side of the token exchange. Tests check the
 * saved user and the dialog or toast text, and that a refused sign-in starts nothing and saves no
 * user.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravoRix.R;
import com.example.jumpapp.CPMainActivity;
import com.lorvaro.Util.MD5;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.XXT.XXT_LogoActivity;
import com.lorvaro.YXT.YXT_LogoActivity;
import com.lorvaro.YXT.YXT_RegistActivity;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The partner builds: gsyd (permission 1), Guangdong 校讯通 (2), YXT (3) and Guangxi 校讯通 (4). */
@RunWith(RobolectricTestRunner.class)
public class PartnerSignInTest {

	private static final ComponentName XXT_AUTH =
			new ComponentName("cn.qtone.xxt.guangdong", "cn.qtone.xxt.ui.study.AuthActivity");

	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// permission and XXT_NAME are static, so each test puts them back here; otherwise a build
		// or name set by one test would carry into the next.
		SystemConfig.permission = 0;
		SystemConfig.XXT_NAME = "";
	}

	private Intent nextStarted() throws InterruptedException {
		// The one-element array lets the lambda keep the intent it pulled from the queue, since a
		// lambda cannot assign a local variable.
		Intent[] next = new Intent[1];
		StandIn.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts Main in the given build with the launching intent's extras, and returns the screen it opens. */
	private Intent launch(int permission, String... extras) throws InterruptedException {
		SystemConfig.permission = permission;
		Intent launcher = new Intent(app, Main.class);
		for (int i = 0; i < extras.length; i += 2) {
			launcher.putExtra(extras[i], extras[i + 1]);
		}
		Robolectric.buildActivity(Main.class, launcher).setup();
		return nextStarted();
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private User savedUser() {
		return new UserConfig(app).getCurrentUser();
	}

	/** The partner platform binds its id (a token or 校讯通 user id) to a stand-in user. */
	private static void bind(String server, String id, String user) throws Exception {
		// Fails at once unless the bind path answers ok.
		assertEquals("ok", StandIn.get("/stand-in/partner?server=" + server + "&id=" + id + "&user=" + user));
	}

	@Test
	public void gsydLogsInWithThePlainPassword() throws Exception {
		StandIn.register("gsyd00001", "abc123");
		// Permission 1 starts LogoActivity; its login screen shows gsyd_txt and hides the register
		// button, and a good password leads to HallActivity with an overdue user saved.
		assertEquals(LogoActivity.class.getName(), screen(launch(1)));
		LoginActivity login = StandIn.typeAndLogIn("gsyd00001", "abc123");
		assertEquals(View.VISIBLE, login.findViewById(R.id.gsyd_txt).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.btn_regist).getVisibility());
		assertEquals(HallActivity.class.getName(), screen(nextStarted()));
		assertEquals("gsyd00001", savedUser().getUserName());
		assertTrue("a new account is not paid", savedUser().isOverdue());
	}

	@Test
	public void gsydRefusalShowsTheServersMessage() throws Exception {
		StandIn.register("gsyd00002", "abc123");
		// The permission is set without launching Main, since this test goes straight to the login
		// screen; a wrong password shows the server's message and starts nothing.
		SystemConfig.permission = 1;
		StandIn.typeAndLogIn("gsyd00002", "wrong1");
		StandIn.waitFor(() -> StandIn.dialogText() != null);
		assertEquals("登录失败：用户名或密码错误", StandIn.dialogText());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Makes the 校讯通 app "installed": a package with a launcher activity. */
	private void installXXT() {
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(XXT_AUTH);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(XXT_AUTH, launcher);
	}

	/** Plays the 校讯通 app's AuthActivity: checks the request and answers it with a result and token. */
	private void authorise(Activity activity, String appId, int result, String token) {
		// The request sits in both the activity's for-result queue and the application's started
		// queue; comparing them also takes it out of the application's queue, so the next
		// nextStarted sees the screen after sign-in, not this request.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(asked.intent, shadowOf(app).getNextStartedActivity());
		assertEquals(XXT_AUTH, asked.intent.getComponent());
		assertEquals(appId, asked.intent.getStringExtra("id"));
		// The result code is always RESULT_OK; the grant or refusal travels in the result extra, 1
		// or 0 in these tests.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", result).putExtra("token", token));
	}

	@Test
	public void guangdongXXTLogsInWithTheGrantedToken() throws Exception {
		StandIn.register("gdxxt0001", "abc123");
		bind("gdxxt", "gd-token-1", "gdxxt0001");
		Intent next = launch(2);
		assertEquals(XXTLoginActivity.class.getName(), screen(next));
		// The partner app is installed only after Main has run, and before the login click that
		// looks for it.
		installXXT();
		XXTLoginActivity login = Robolectric.buildActivity(XXTLoginActivity.class, next).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		authorise(login, XXTLoginActivity.APPID, 1, "gd-token-1");

		assertEquals(HallActivity.class.getName(), screen(nextStarted()));
		assertTrue(login.isFinishing());
		User saved = savedUser();
		assertEquals("gdxxt0001", saved.getUserName());
		// The password is saved as the MD5 of the registered one; both sides are lowercased, so a
		// hex digest in either case matches.
		assertEquals(new MD5().getMD5ofStr("abc123").toLowerCase(), saved.getPassword().toLowerCase());
		assertEquals("8", saved.getGrade());
	}

	@Test
	public void guangdongXXTMissingRefusedOrUnknownDoesNotLogIn() throws Exception {
		StandIn.register("gdxxt0002", "abc123");
		bind("gdxxt", "gd-token-2", "gdxxt0002");
		SystemConfig.permission = 2;
		XXTLoginActivity login = Robolectric.buildActivity(XXTLoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		// Without the partner app, the click only shows a toast and sends no request.
		assertEquals("没有安装校讯通", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivityForResult());

		installXXT();
		login.findViewById(R.id.btn_login).performClick();
		authorise(login, XXTLoginActivity.APPID, 0, "gd-token-2");
		StandIn.waitFor(() -> StandIn.dialogText() != null);
		assertEquals("a refused authorisation logs in no one", "提示：授权失败", StandIn.dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();

		login.findViewById(R.id.btn_login).performClick();
		// A granted result with a token the server does not know fails the login: no spinner is
		// left showing, nothing is started, no user is saved and the login screen stays open.
		authorise(login, XXTLoginActivity.APPID, 1, "gd-token-unknown");
		StandIn.waitFor(() -> StandIn.dialogText() != null);
		assertEquals("提示：登录失败", StandIn.dialogText());
		assertNoSpinner();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(savedUser());
		assertFalse(login.isFinishing());
	}

	/**
	 * Fails if any ProgressDialog that was shown is still showing.
	 */
	private static void assertNoSpinner() {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
	}

	@Test
	public void guangdongXXTLoginThatCannotReachTheServerSaysSo() throws Exception {
		SystemConfig.permission = 2;
		installXXT();
		XXTLoginActivity login = Robolectric.buildActivity(XXTLoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		// The server URL is swapped for an unreachable host and restored in finally; restoring it
		// before each load_login thread has ended would let the request reach the real server, so
		// the loop joins them, waiting up to ten seconds each.
		String server = SystemConfig.login_server_url;
		SystemConfig.login_server_url = "http://release.invalid/WebService/gdxxt/";
		try {
			authorise(login, XXTLoginActivity.APPID, 1, "gd-token-3");
			// The request fails before the looper runs the start message, which reloads the settings.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof XXTLoginActivity.load_login) {
					t.join(10000);
				}
			}
		} finally {
			SystemConfig.login_server_url = server;
		}
		StandIn.waitFor(() -> StandIn.dialogText() != null);
		assertEquals("提示：网络异常，登录失败", StandIn.dialogText());
		assertNoSpinner();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void partnerSampleScreenShowsTheAuthorisation() throws Exception {
		installXXT();
		// CPMainActivity shows the result and token it was launched with; its button sends the
		// same kind of request with CPMainActivity.APPID, and a refusal with no token shows null.
		Intent granted = new Intent(app, CPMainActivity.class).putExtra("result", 1).putExtra("token", "t-1");
		CPMainActivity sample = Robolectric.buildActivity(CPMainActivity.class, granted).setup().get();
		TextView shown = (TextView) sample.findViewById(R.color.TextColorBlack);
		assertEquals("返回的结果：\n result:1\n token为：t-1", shown.getText().toString());
		sample.findViewById(R.color.black_translucent).performClick();
		authorise(sample, CPMainActivity.APPID, 0, null);
		assertEquals("返回的结果：\n result:0\n token为：null", shown.getText().toString());
	}

	@Test
	public void yxtUnknownUserRegistersAndLogsIn() throws Exception {
		// Permission 3 with a token and an account passes them on to YXT_LogoActivity, which
		// offers registration for an unknown account.
		Intent logo = launch(3, "token", "ecloud-1", "userAccount", "13800000001");
		assertEquals(YXT_LogoActivity.class.getName(), screen(logo));
		Robolectric.buildActivity(YXT_LogoActivity.class, logo).setup();
		StandIn.waitFor(() -> StandIn.dialogText() != null);
		assertEquals("当前用户不存在，是否立即注册？", StandIn.dialogText());
		// The left button accepts, which starts YXT_RegistActivity for the same account.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();

		Intent regist = nextStarted();
		assertEquals(YXT_RegistActivity.class.getName(), screen(regist));
		YXT_RegistActivity page = Robolectric.buildActivity(YXT_RegistActivity.class, regist).setup().get();
		((Spinner) page.findViewById(R.id.spinner_grade)).setSelection(1);
		((Spinner) page.findViewById(R.id.spinner_wuli)).setSelection(2);
		page.findViewById(R.id.reg_submit).performClick();
		StandIn.waitFor(() -> "注册成功，立即登录？".equals(StandIn.dialogText()));
		// The user path returns the stored record as key=value lines; each check includes the line
		// end so that, for example, grade=8 cannot also match grade=80. The password is the MD5 of
		// 000000, and the phone is the account.
		String user = StandIn.get("/stand-in/user?name=13800000001");
		assertTrue(user, user.contains("passwordMd5=" + new MD5().getMD5ofStr("000000").toLowerCase() + "\n"));
		assertTrue(user, user.contains("phone=13800000001\n"));
		assertTrue(user, user.contains("grade=8\n"));
		assertTrue(user, user.contains("wljc=北师大版,人教版\n"));

		// Accepting the login offer restarts YXT_LogoActivity with the new account, which now
		// signs in straight to HallActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		logo = nextStarted();
		assertEquals("13800000001", logo.getStringExtra("userAccount"));
		Robolectric.buildActivity(YXT_LogoActivity.class, logo).setup();
		assertEquals(HallActivity.class.getName(), screen(nextStarted()));
		assertEquals("13800000001", savedUser().getUserName());
	}

	@Test
	public void guangxiXXTLogsInByThePartnersUserId() throws Exception {
		StandIn.register("gxxxt0001", "abc123");
		bind("gxxxt", "gx1001", "gxxxt0001");
		// Permission 4 passes xxt_userid on as the user_id extra; the bound id signs in as its
		// user and is stored in XXT_NAME, which tearDown clears.
		Intent logo = launch(4, "xxt_userid", "gx1001");
		assertEquals(XXT_LogoActivity.class.getName(), screen(logo));
		assertEquals("gx1001", logo.getStringExtra("user_id"));
		Robolectric.buildActivity(XXT_LogoActivity.class, logo).setup();
		assertEquals(HallActivity.class.getName(), screen(nextStarted()));
		assertEquals("gxxxt0001", savedUser().getUserName());
		assertEquals("the notification names the 校讯通 user", "gx1001", SystemConfig.XXT_NAME);
	}

	@Test
	public void guangxiXXTUnknownUserIdIsRefused() throws Exception {
		// An id with no binding shows the message, and its left button finishes the splash;
		// nothing is started or saved, and XXT_NAME stays empty.
		Intent logo = launch(4, "xxt_userid", "gx-unknown");
		Activity splash = Robolectric.buildActivity(XXT_LogoActivity.class, logo).setup().get();
		StandIn.waitFor(() -> StandIn.dialogText() != null);
		assertEquals("该校讯通用户没有绑定账号", StandIn.dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		StandIn.waitFor(splash::isFinishing);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(savedUser());
		assertEquals("", SystemConfig.XXT_NAME);
	}
}

/*
 * Robolectric tests of AccountInfoActivity. Each test registers a fresh user through StandIn and
 * login(), builds the page, and checks its rows, switches, logout, recharge link and Weibo
 * binding. setUp starts StandIn. tearDown resets the global permission flag and waits for the
 * page's points threads so that static state does not carry into the next test. Other test classes
 * in the package reuse login and settle. Results that arrive on other threads are awaited with
 * StandIn.waitFor rather than read at once.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.Util.MD5;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.weibo.sdk.android.sso.SsoHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {

	private ActivityController<AccountInfoActivity> controller;
	private AccountInfoActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@After
	public void tearDown() throws Exception {
		// rowsFollowGradeAndPermission sets this static to 1; without the reset, later tests would
		// build their pages in that mode.
		SystemConfig.permission = 0;
		settle();
	}

	/**
	 * Waits for the account pages' points threads: they make a UserConfig on the page's context, and
	 * UserConfig keeps its context in a static field, so a late one would point the next test's
	 * UserConfig at this test's context.
	 */
	static void settle() throws InterruptedException {
		// Checks every live thread. Each join is capped at 10 seconds so that a stuck thread
		// cannot hang the suite.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof AccountInfoActivity.update_integration || t instanceof Left_HallActivity.update_integration) {
				t.join(10000);
			}
		}
	}

	/** Registers the user on the stand-in (password abc123) and logs them in on the app, as login would. */
	static User login(String name, String grade) throws Exception {
		StandIn.get("/new/user_saveforphone.asp?action=add_save&UserName=" + name + "&Password=abc123&HomePhone=");
		User user = new User();
		user.setUserName(name);
		// The app stores the MD5 of the password. The recharge test expects this same value in the
		// link's UserPassword parameter.
		user.setPassword(new MD5().getMD5ofStr("abc123"));
		// 666666 is the guardian password that AccountPasswordsTest enters as the old one.
		user.setJhmm("666666");
		user.setGrade(grade);
		user.setSxjc("人教版数学");
		user.setWljc("人教版物理");
		user.setHxjc("人教版化学");
		user.setEnddate("2027-06-30");
		// Saving on the application context makes this the current user for every page built
		// afterwards.
		new UserConfig(RuntimeEnvironment.getApplication()).saveUser(user);
		return user;
	}

	private void open() {
		// setup() drives create, start and resume. Each call replaces controller and activity, so
		// a second open() reads the stored state again.
		controller = Robolectric.buildActivity(AccountInfoActivity.class).setup();
		activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int shown(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private int picture(int id) {
		// Returns the drawable resource the ImageView was built from, so switch states can be
		// compared by resource id.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheAccountWithPointsFromTheServer() throws Exception {
		login("acc01", "8");
		// give returns the id of the question handed over, and saving an idea on it earns points.
		// The page first shows 0. Once the points thread stores 5 in UserConfig, a pause and
		// resume make the page read it again.
		String qid = StandIn.get("/stand-in/give?user=acc01&from=xiaohong").trim();
		StandIn.get("/jcb/saveIdea?userName=acc01&answer_id=" + qid + "&context=x");
		open();
		assertEquals("acc01", text(R.id.info_id));
		assertEquals("2027-06-30", text(R.id.info_avail));
		// Grade "8" is shown as grade eight.
		assertEquals("八年级", text(R.id.grade_id));
		assertEquals("人教版数学", text(R.id.shuxue_id));
		assertEquals(View.VISIBLE, shown(R.id.huaxue_lay));
		assertEquals("未绑定", text(R.id.weibo_text));
		assertEquals("0", text(R.id.user_num));
		StandIn.waitFor(() -> "5".equals(new UserConfig(activity).getString("integration")));
		controller.pause().resume();
		assertEquals("5", text(R.id.user_num));
	}

	@Test
	public void rowsFollowGradeAndPermission() throws Exception {
		login("acc02", "3");
		open();
		assertEquals("三年级", text(R.id.grade_id));
		// For grade 3 the maths and chemistry rows are hidden. With permission 0 the recharge row
		// shows and the package row is hidden; permission 1 swaps the two.
		assertEquals(View.GONE, shown(R.id.shuxue_lay));
		assertEquals(View.GONE, shown(R.id.huaxue_lay));
		assertEquals(View.VISIBLE, shown(R.id.chongzhi_lay));
		assertEquals(View.VISIBLE, shown(R.id.changePassword_lay));
		assertEquals(View.VISIBLE, shown(R.id.data_end));
		assertEquals(View.GONE, shown(R.id.taocan_lay));

		SystemConfig.permission = 1;
		// A new page is needed because the row visibility is set when the page is created.
		open();
		assertEquals(View.VISIBLE, shown(R.id.taocan_lay));
		assertEquals(View.GONE, shown(R.id.chongzhi_lay));
		activity.findViewById(R.id.taocan_lay).performClick();
		assertEquals(TaocanInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void switchesKeepTheStoredStateWhenReopened() throws Exception {
		login("acc03", "7");
		open();
		// Both switches start on split_right_1. One tap each stores YES and NO, and a reopened
		// page shows split_left on both. A second camera tap stores YES, and the next page shows
		// split_right_1 again.
		assertEquals(R.drawable.split_right_1, picture(R.id.open_img));
		assertEquals(R.drawable.split_right_1, picture(R.id.open_camera_img));
		activity.findViewById(R.id.open_img).performClick();
		activity.findViewById(R.id.open_camera_img).performClick();
		String sql = "select * from User where user_name = 'acc03'";
		UserConfig config = new UserConfig(activity);
		assertEquals("YES", config.select(sql));
		assertEquals("NO", config.select_camera(sql)); // the app's own camera (LftCamera)

		open();
		assertEquals(R.drawable.split_left, picture(R.id.open_img));
		assertEquals(R.drawable.split_left, picture(R.id.open_camera_img));
		activity.findViewById(R.id.open_camera_img).performClick();
		assertEquals("YES", config.select_camera(sql)); // the system camera
		open();
		assertEquals(R.drawable.split_right_1, picture(R.id.open_camera_img));
	}

	@Test
	public void logoutClearsTheCurrentUser() throws Exception {
		login("acc04", "7");
		open();
		activity.findViewById(R.id.info_logout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出登录吗？", ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
		// The dialog's left button confirms. The page finishes on another thread, so the test
		// waits before checking that the current user is cleared.
		ask.findViewById(R.id.dialog_left_btn).performClick();
		StandIn.waitFor(activity::isFinishing);
		assertNull(new UserConfig(activity).getCurrentUser());
	}

	@Test
	public void rechargeOpensTheSitePageWhichTakesNoPayment() throws Exception {
		login("acc05", "7");
		open();
		activity.findViewById(R.id.chongzhi_lay).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		Uri uri = browser.getData();
		assertEquals("www.site.example", uri.getHost());
		assertEquals("/User/CheckUser.asp", uri.getPath());
		assertEquals(new MD5().getMD5ofStr("abc123"), uri.getQueryParameter("UserPassword"));
		// Fetches the linked page from StandIn to check that it names the user and reports that no
		// payment was received.
		String page = StandIn.get(uri.getPath() + "?" + uri.getEncodedQuery());
		assertTrue(page, page.contains("用户：acc05") && page.contains("没有收到任何款项，账号未充值"));

		activity.findViewById(R.id.cz_info_lay).performClick();
		// The other recharge row opens the in-app payment list instead of the browser.
		assertEquals("com.lorvaro.alipay.ExternalPartner", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private ShadowActivity.IntentForResult signIn() {
		activity.findViewById(R.id.bindWeibo_lay).performClick();
		ShadowActivity.IntentForResult sso = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SsoHandler.SIGN_IN, sso.intent.getAction());
		return sso;
	}

	@Test
	public void bindsAndUnbindsAWeiboAccount() throws Exception {
		login("acc06", "7");
		open();
		ShadowActivity.IntentForResult sso = signIn();
		// Result extras carry the token, expiry and uid. Binding then looks up the account name on
		// another thread, so the label first shows the bind-in-progress text with the name. A new
		// page shows the bound text.
		Intent answer = new Intent().putExtra("access_token", "standin-token-1902837465")
				.putExtra("expires_in", "86400").putExtra("uid", "1902837465");
		shadowOf(activity).receiveResult(sso.intent, Activity.RESULT_OK, answer);
		StandIn.waitFor(() -> "绑定(小乐同学)".equals(text(R.id.weibo_text)));
		assertEquals("小乐同学", new UserConfig(activity).getWeibo().getWeiboName());
		open();
		assertEquals("已绑定(小乐同学)", text(R.id.weibo_text));

		activity.findViewById(R.id.bindWeibo_lay).performClick();
		// Tapping the row while bound asks first. The left button unbinds at once, with no wait,
		// and clears the stored Weibo account.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_left_btn).performClick();
		assertEquals("未绑定", text(R.id.weibo_text));
		assertNull(new UserConfig(activity).getWeibo());
	}

	@Test
	public void aCancelledOrFailedSignInLeavesWeiboUnbound() throws Exception {
		login("acc07", "7");
		open();
		// A cancelled sign-in and an OK result carrying an "error" extra each produce their own
		// toast, and neither one stores an account.
		shadowOf(activity).receiveResult(signIn().intent, Activity.RESULT_CANCELED, null);
		assertEquals("Auth cancel", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).receiveResult(signIn().intent, Activity.RESULT_OK, new Intent().putExtra("error", "access_denied"));
		assertEquals("Auth error : access_denied", ShadowToast.getTextOfLatestToast());
		assertEquals("未绑定", text(R.id.weibo_text));
		assertNull(new UserConfig(activity).getWeibo());
	}
}

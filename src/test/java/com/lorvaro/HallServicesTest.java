/*
 * Tests the services behind the hall: the new-answer badge fed by polling, single sign-in that
 * logs out an older session, the update offer with foreground and background download, and the
 * exit flow. setUp loads the splash's configuration and points SD_PATH at this test's external
 * storage. It also clears START_UPDATE and cuts AppStatusServices' sleep to 100 so polling is
 * quick. tearDown destroys the service, interrupts and joins its polling threads, and puts the
 * sleep back to 180000, so nothing runs on into the next test. hall() logs in, hosts the service
 * and waits for the "lft" notification before returning. The standin.verCode property makes the
 * server report a newer release, which brings up the update dialog.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.Util.MD5;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.wedgit.DownLoadService;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The hall's services: new-answer badge, single sign-in, app update, exit. */
@RunWith(RobolectricTestRunner.class)
public class HallServicesTest {

	/**
	 * The file name used for the foreground update, on the server and on local storage alike; the
	 * background download saves under the name given in its "filename" extra instead.
	 */
	private static final String APK = "lft_znjj_18_5_0.apk";

	private Application app;
	private ServiceController<AppStatusServices> service;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
		// The splash's settings (UPDATE_ACTION, DEVICE_MODEL_FOR_UPDATE, …), loaded by its own loader.
		Robolectric.buildActivity(LogoActivity.class).get().loadConfigProperties(null);
		// Each test has its own external storage here; on a device it is one place.
		SystemConfig.SD_PATH = Environment.getExternalStorageDirectory() + "";
		SystemConfig.START_UPDATE = false;
		// A 100 sleep makes the service's polling loop turn over fast enough for the waits below.
		AppStatusServices.setSleepTimes(100);
	}

	@After
	public void tearDown() throws Exception {
		// Cleared so that later tests see matching versions and get no update dialog.
		System.clearProperty("standin.verCode");
		if (service != null) {
			service.destroy();
		}
		// Wakes the polling threads, which then see the service stopped and end.
		end(t -> t.getClass().getEnclosingClass() == AppStatusServices.class, true);
		// Puts back the 180000 sleep so other test classes keep the slow default.
		AppStatusServices.setSleepTimes(180000);
	}

	/**
	 * Each live thread that matches the predicate is optionally interrupted, then joined for at
	 * most 10000 ms; a thread still running after that is left as it is.
	 */
	private static void end(Predicate<Thread> which, boolean interrupt) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (which.test(t)) {
				if (interrupt) {
					t.interrupt();
				}
				t.join(10000);
			}
		}
	}

	/** Logs the user in as LoginActivity does, and opens the hall once its service polls. */
	private HallActivity hall(String name) throws Exception {
		StandIn.logIn(name);
		service = StandIn.hostAppStatusService();
		HallActivity hall = Robolectric.buildActivity(HallActivity.class).setup().get();
		// The service's notification with tag "lft" and id 0 shows that it is running, and only
		// then is the hall handed back.
		StandIn.waitFor(() -> notification("lft") != null);
		return hall;
	}

	private Notification notification(String tag) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tag, 0);
	}

	private static void click(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private Intent nextStarted() throws InterruptedException {
		// A lambda can only capture effectively final locals, so the one-element array carries out
		// the intent polled inside it, and getNextStartedActivity consumes each intent it returns,
		// so the intent must be kept from the call that returned it.
		Intent[] next = new Intent[1];
		StandIn.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	private static void back(HallActivity hall) {
		// Both key down and key up are sent, and the looper is idled so any dialog the hall posts
		// is showing before the caller checks.
		hall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		hall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void answeredQuestionsRaiseTheBadgeUntilOpened() throws Exception {
		HallActivity hall = hall("svc0001");
		TextView badge = (TextView) hall.findViewById(R.id.answer_nums);
		assertEquals(View.GONE, badge.getVisibility());

		StandIn.get("/stand-in/give?user=svc0001&from=xiaoming");
		StandIn.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// After the give request the badge shows 11.
		assertEquals("11", badge.getText().toString());
		String waiting = null;
		// Each line is split on '|', and the loop keeps field 0 of the last line whose field 2 is
		// "0"; answering that question raises the badge from 11 to 12.
		for (String q : StandIn.get("/stand-in/questions?user=svc0001").split("\n")) {
			waiting = q.split("\\|")[2].equals("0") ? q.split("\\|")[0] : waiting;
		}
		assertNotNull(StandIn.get("/stand-in/answer?id=" + waiting + "&answer=hx3001"));
		StandIn.waitFor(() -> badge.getText().toString().equals("12"));

		// Opening the answer (the answer screen's call) makes it old.
		assertNotNull(StandIn.get("/jcb/loadAnswerHtmlBySID?id=" + waiting));
		StandIn.waitFor(() -> badge.getText().toString().equals("11"));
		assertNull(StandIn.dialogText()); // this device keeps its session
		badge.performClick();
		assertEquals(AnswerListActivity2.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aSecondSignInLogsTheFirstOut() throws Exception {
		HallActivity hall = hall("svc0002");
		// A login for the same user from another device address; the first device's polling sees
		// it and shows the logout notice.
		StandIn.get("/jcb/login?userName=svc0002&passWord=" + new MD5().getMD5ofStr("abc123") + "&deviceMacAddr=0a:1b:2c:3d:4e:5f");
		StandIn.waitFor(() -> StandIn.dialogText() != null);
		assertTrue(StandIn.dialogText(), StandIn.dialogText()
				.matches("你的帐号于\\d\\d:\\d\\d?在另一设备登录。\n如非本人操作，请注意帐号安全。"));
		assertEquals("下线通知", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText());
		// The notice is hosted by a HallActivity that is started again.
		assertEquals(HallActivity.class.getName(), nextStarted().getComponent().getClassName());

		click(R.id.dialog_left_btn); // 重新登录
		assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());
		// Choosing to log in again goes to Main and clears the stored current user.
		assertNull(new UserConfig(hall).getCurrentUser());
	}

	@Test
	public void anUpdateIsOfferedAndDownloaded() throws Exception {
		// verCode "2" makes the server offer 18.5.0, and "3", used below, offers 18.6.0; the
		// installed version reads 1.0.
		System.setProperty("standin.verCode", "2");
		HallActivity hall = hall("svc0003");
		StandIn.waitFor(() -> StandIn.dialogText() != null);
		assertEquals("当前版本:1.0   发现新版本:18.5.0\n\n是否更新?", StandIn.dialogText());

		click(R.id.dialog_left_btn); // 前端更新
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), APK), apk);
		String served = StandIn.get("/jcb/" + APK);
		assertEquals(served, new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		// The progress dialog's maximum equals the byte count the server sent, and the dialog is
		// dismissed once the file is written.
		assertEquals(served.length(), hall.pBar.getMax());
		assertFalse(hall.pBar.isShowing());
	}

	@Test
	public void aBackgroundUpdateLocksTheHallUntilItIsDone() throws Exception {
		System.setProperty("standin.verCode", "2");
		HallActivity hall = hall("svc0004");
		StandIn.waitFor(() -> StandIn.dialogText() != null);
		click(R.id.dialog_mid_btn); // 后台更新
		assertTrue(hall.isFinishing());
		java.util.List<Intent> started = shadowOf(app).getAllStartedServices(); // the bind comes first
		Intent start = started.get(started.size() - 1);
		assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());

		// While the background download runs, a newly opened hall shows only the downloading
		// notice.
		HallActivity locked = Robolectric.buildActivity(HallActivity.class).setup().get();
		assertEquals("后台正在下载更新中...", StandIn.dialogText());
		// Joins the update-check thread without interrupting it, so anything it posts has arrived
		// before the dialog is checked again.
		end(t -> t instanceof HallActivity.check_update, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("后台正在下载更新中...", StandIn.dialogText()); // no offer while it runs
		click(R.id.dialog_left_btn);
		assertTrue(locked.isFinishing());

		System.clearProperty("standin.verCode");
		// Clearing verCode first means the hall opened after the download finds matching versions;
		// the service then runs with the very intent the hall started.
		Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The background download saves as the "filename" extra plus .apk; the .tmp file used
		// while downloading must be gone afterwards.
		File apk = new File(Environment.getExternalStorageDirectory(), "乐辅通智能家教.apk");
		assertEquals(apk, new File(install.getData().getPath()));
		assertEquals(StandIn.get("/new/down/" + APK), new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(apk.getParent(), "乐辅通智能家教.tmp").exists());

		// Done: the hall opens again.
		HallActivity again = Robolectric.buildActivity(HallActivity.class).setup().get();
		// With the download done, the next hall shows no dialog and stays open.
		assertNull(StandIn.dialogText());
		assertFalse(again.isFinishing());
	}

	@Test
	public void noUpdateWhenTheVersionsMatchAndAFailedDownloadFreesTheHall() throws Exception {
		hall("svc0005");
		// With matching versions, once the check thread has ended and the looper is idle, no
		// dialog has appeared.
		end(t -> t instanceof HallActivity.check_update, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(StandIn.dialogText());

		// The flag is set as the hall sets it before a background download; the service has to
		// clear it even when the download fails.
		SystemConfig.START_UPDATE = true;
		Intent unreachable = new Intent(app, DownLoadService.class).putExtra("filename", "乐辅通智能家教")
				.putExtra("url", "http://release.invalid/new/down/" + APK);
		Robolectric.buildService(DownLoadService.class, unreachable).create().startCommand(0, 1);
		StandIn.waitFor(() -> !SystemConfig.START_UPDATE);
		// The failure shows as an untagged notification with id 0, and no install activity is
		// started.
		Notification failed = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("下载失败", failed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backClosesTheMenuThenAsksAndExitLogsOut() throws Exception {
		HallActivity hall = hall("svc0006");
		hall.toggle();
		// With the menu open, the first back closes it and asks nothing.
		back(hall);
		assertFalse(hall.getSlidingMenu().isMenuShowing());
		assertNull(StandIn.dialogText());

		back(hall);
		assertEquals("您确定要退出乐辅通吗？", StandIn.dialogText());
		assertFalse(hall.isFinishing());
		click(R.id.dialog_left_btn); // 取消
		assertNull(StandIn.dialogText());
		assertFalse(hall.isFinishing());

		back(hall);
		click(R.id.dialog_mid_btn); // 退出
		StandIn.waitFor(() -> hall.isFinishing() && notification("lft") == null
				&& new UserConfig(hall).getCurrentUser() == null);
		// Waits for the hall's outThread to finish before the service stop and unbind are checked.
		end(t -> t instanceof HallActivity.outThread, false);
		assertEquals(AppStatusServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void aFailedUpdateDownloadClosesItsDialogAndSaysSo() throws Exception {
		System.setProperty("standin.verCode", "2");
		HallActivity hall = hall("svc0007");
		StandIn.waitFor(() -> StandIn.dialogText() != null);
		String server = SystemConfig.WEB_SERVER_URL;
		// Pointing the server at an unresolvable host makes the foreground download fail; the
		// finally block restores it so later tests reach StandIn again.
		SystemConfig.WEB_SERVER_URL = "http://release.invalid/jcb/";
		try {
			click(R.id.dialog_left_btn); // 前端更新
			StandIn.waitFor(() -> !hall.pBar.isShowing());
		} finally {
			SystemConfig.WEB_SERVER_URL = server;
		}
		// The failure is reported with a toast, and no install is started.
		assertEquals("更新下载失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aBackgroundUpdateFetchesTheReleaseTheServerNamed() throws Exception {
		System.setProperty("standin.verCode", "3");
		hall("svc0008");
		StandIn.waitFor(() -> StandIn.dialogText() != null);
		assertEquals("当前版本:1.0   发现新版本:18.6.0\n\n是否更新?", StandIn.dialogText());
		click(R.id.dialog_mid_btn); // 后台更新
		java.util.List<Intent> started = shadowOf(app).getAllStartedServices();
		// The background download uses the URL for the release the server named, 18.6.0 here, on
		// its update host.
		assertEquals("http://update.example/new/down/lft_znjj_18_6_0.apk",
				started.get(started.size() - 1).getStringExtra("url"));
	}

	@Test
	public void aDownloadOfUnknownLengthIsFinishedAndInstalled() throws Exception {
		String served = StandIn.get("/new/down/" + APK);
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", x -> {
			// A length of 0 tells HttpServer to use chunked transfer, so the download has no
			// Content-Length and must finish without knowing the total.
			x.sendResponseHeaders(200, 0); // no Content-Length: sent in chunks
			x.getResponseBody().write(served.getBytes(StandardCharsets.UTF_8));
			x.close();
		});
		chunked.start();
		try {
			SystemConfig.START_UPDATE = true;
			Intent start = new Intent(app, DownLoadService.class).putExtra("filename", "乐辅通智能家教")
					.putExtra("url", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/" + APK);
			Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
			assertEquals("application/vnd.android.package-archive", nextStarted().getType());
		} finally {
			chunked.stop(0);
		}
		// START_UPDATE is cleared after a successful download as well.
		assertFalse(SystemConfig.START_UPDATE);
		File apk = new File(Environment.getExternalStorageDirectory(), "乐辅通智能家教.apk");
		assertEquals(served, new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}
}

package com.lorvaro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** Test helper: the back-end stand-in, started once per JVM, and waiting for the app's threads. */
public final class StandIn {

	private StandIn() {
	}

	/** Starts stubs/server through the JVM's own class loader, so that every test shares one server. */
	public static void start() throws Exception {
		ClassLoader.getSystemClassLoader().loadClass("backend.StandInServer").getMethod("start").invoke(null);
	}

	/**
	 * Test-only: gives the stand-in's user a paid period with the named rights (czjh, bookbus, ocr,
	 * camera, …). The stand-in itself never makes an account paid; this reaches into its store.
	 */
	public static void makePaid(String userName, String... rights) throws Exception {
		Object user = storedUser(userName);
		user.getClass().getField("overdue").setBoolean(user, false);
		@SuppressWarnings("unchecked")
		java.util.Set<String> granted = (java.util.Set<String>) user.getClass().getField("rights").get(user);
		granted.addAll(java.util.Arrays.asList(rights));
	}

	/** Test-only: the stand-in's own record of a user (a backend.Store.User), to set what the stand-in never sells. */
	public static Object storedUser(String userName) throws Exception {
		Object server = ClassLoader.getSystemClassLoader().loadClass("backend.StandInServer").getMethod("start").invoke(null);
		java.lang.reflect.Field storeField = server.getClass().getDeclaredField("store");
		storeField.setAccessible(true);
		Object store = storeField.get(server);
		return store.getClass().getMethod("user", String.class).invoke(store, userName);
	}

	/**
	 * Registers the user (password abc123), gives the named rights (test-only, see makePaid) and logs
	 * in through the app's own login call, as LoginActivity does.
	 */
	public static void logIn(String userName, String... paidRights) throws Exception {
		register(userName, "abc123");
		if (paidRights.length > 0) {
			makePaid(userName, paidRights);
		}
		com.lorvaro.model.User user = new com.lorvaro.model.User();
		user.setUserName(userName);
		user.setPassword(new com.lorvaro.Util.MD5().getMD5ofStr("abc123"));
		org.junit.Assert.assertTrue(com.lorvaro.net.NetServices.login(
				org.robolectric.RuntimeEnvironment.getApplication(), user).getBoolean("success"));
	}

	/** Opens the login screen, types the name and password and taps 登录. */
	public static LoginActivity typeAndLogIn(String name, String password) {
		LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(com.dravoRix.R.id.dl_username)).setText(name);
		((android.widget.EditText) login.findViewById(com.dravoRix.R.id.dl_password)).setText(password);
		login.findViewById(com.dravoRix.R.id.btn_login_in).performClick();
		return login;
	}

	/** The message of the CustomAlertDialog on screen, or null when none shows. */
	public static String dialogText() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.TextView content = d == null || !d.isShowing() ? null
				: (android.widget.TextView) d.findViewById(com.dravoRix.R.id.dialog_content);
		return content == null ? null : content.getText().toString();
	}

	/**
	 * Plays the host's part for the hall's bindService: the app's AppStatusServices is created and
	 * its binder handed to whoever binds, as Android would.
	 */
	public static org.robolectric.android.controller.ServiceController<AppStatusServices> hostAppStatusService() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		org.robolectric.android.controller.ServiceController<AppStatusServices> service =
				org.robolectric.Robolectric.buildService(AppStatusServices.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(app, AppStatusServices.class), service.get().onBind(null));
		return service;
	}

	/** Registers a user on the stand-in through the web site's registration page. */
	public static void register(String userName, String password) throws IOException {
		get("/new/user_saveforphone.asp?action=add_save&UserName=" + userName + "&Password=" + password
				+ "&HomePhone=&school_level=junior_high&radiobutton=8&sxjc=&wljc=&hxjc=");
	}

	/** GETs a path of the stand-in (port 9095); null when it answers other than 200. */
	public static String get(String pathAndQuery) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9095" + pathAndQuery).openConnection();
		try {
			if (c.getResponseCode() != 200) {
				return null;
			}
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		} finally {
			c.disconnect();
		}
	}

	/** Calls a page's JavaScript bridge as the page does, from a thread of its own; then runs the main looper. */
	public static Object fromPage(java.util.concurrent.Callable<Object> call) throws Exception {
		java.util.concurrent.FutureTask<Object> task = new java.util.concurrent.FutureTask<Object>(call);
		new Thread(task, "JavaBridge").start();
		Object result = task.get();
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/** Runs the main looper until the condition holds, while the app's worker threads talk to the stand-in. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Counted, not timed: Robolectric's clock stands still while the looper is paused.
		for (int i = 0; i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached in time");
	}
}

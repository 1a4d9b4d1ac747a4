/*
 * Drives RegisterActivity's QQ activation form through three outcomes: accepted, refused and
 * server unreachable. Each test fills the form, clicks the activation button and waits for the
 * Send_jihuo thread to end. It then drains the main looper so UI work queued by that thread runs
 * before the assertions. Afterwards StandIn.get on the qq path is read back to check the
 * activation state for that number: 1 or 0.
 */
package com.lorvaro.newpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.dravoRix.R;
import com.lorvaro.StandIn;
import com.lorvaro.config.SystemConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * Keeps the configured server URL so tearDown can put it back after
	 * unreachableServerIsReported changes the shared static field. Without that, later tests in
	 * the same JVM would use the unreachable host.
	 */
	private final String server = SystemConfig.WEB_SERVER_URL;
	private RegisterActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		SystemConfig.WEB_SERVER_URL = server;
	}

	/** Fills the form, taps 激活 and waits until the request's thread has ended. */
	private void activate(String qq) throws Exception {
		((EditText) activity.findViewById(R.id.register_username)).setText("qquser01");
		((EditText) activity.findViewById(R.id.register_qq)).setText(qq);
		activity.findViewById(R.id.register_jihuo).performClick();
		// Waiting for progressDialog alone is not enough, because the click creates the dialog
		// before the request ends. The second condition holds only once no live thread is a
		// Send_jihuo, meaning the request thread has finished.
		StandIn.waitFor(() -> activity.progressDialog != null && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof RegisterActivity.Send_jihuo));
		// Runs anything the finished thread queued for the main thread, so dialog and toast
		// changes are in place before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void qqActivationSucceeds() throws Exception {
		activate("12345678");
		assertFalse(activity.progressDialog.isShowing());
		assertEquals("恭喜您已注册成功！\n\n现在只需要激活就可以适用！", StandIn.dialogText());
		assertEquals("1", StandIn.get("/stand-in/qq?userqq=12345678").trim());
	}

	@Test
	public void refusedNumberIsNotActivated() throws Exception {
		activate("0123");
		// A refused number shows no success dialog. The failure reaches the user only as a toast.
		assertNull(StandIn.dialogText());
		assertFalse(activity.progressDialog.isShowing());
		assertEquals("激活失败，请核对QQ号码", ShadowToast.getTextOfLatestToast());
		assertEquals("0", StandIn.get("/stand-in/qq?userqq=0123").trim());
	}

	@Test
	public void unreachableServerIsReported() throws Exception {
		// Points the app at a host that cannot be reached. tearDown restores the field for the
		// other tests.
		SystemConfig.WEB_SERVER_URL = "http://server.example:9095/none/";
		activate("23456789");
		assertFalse(activity.progressDialog.isShowing());
		assertEquals("服务器连接失败，请稍候再试", ShadowToast.getTextOfLatestToast());
		assertEquals("0", StandIn.get("/stand-in/qq?userqq=23456789").trim());
	}
}

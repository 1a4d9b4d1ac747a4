/*
 * Drives the hall, the app's main menu screen, for accounts with different paid rights on the
 * StandIn server. hall() logs a user in and hosts a fresh AppStatusServices before building the
 * screen. tap() clicks a view and returns whatever activity that click started, or null. The tests
 * cover the server date and the sliding menu, which screen each tile opens for a fully paid
 * account, and the refusal messages for accounts lacking rights. They also cover voice search,
 * where recognised text given as a system property flows through SoundActivity to the answer
 * screen.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.newpage.AutonomyTestActivity;
import com.lorvaro.newpage.SoundActivity;
import com.prinotix.jcztc.BookShelfActivity;
import com.prinotix.sjzx.SJZXMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HallActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/**
	 * Kept so that tearDown and any later hall() call can destroy the running service.
	 */
	private org.robolectric.android.controller.ServiceController<AppStatusServices> service;

	@After
	public void tearDown() {
		// Removes the speech text that the voice test sets, so it does not carry into other tests
		// in the same JVM.
		System.clearProperty("iflytek.speech.text");
		// Ends the service's polling, which would otherwise outlive this test.
		service.destroy();
	}

	/** Logs the user in through the app's own login call, as LoginActivity does, and opens the hall. */
	private HallActivity hall(String name, String... paidRights) throws Exception {
		StandIn.logIn(name, paidRights);
		// Destroys the previous service first, so a test that opens two halls is left with only
		// one polling service.
		if (service != null) {
			service.destroy();
		}
		service = StandIn.hostAppStatusService();
		return Robolectric.buildActivity(HallActivity.class).setup().get();
	}

	private Intent tap(HallActivity hall, int tile) {
		// Clearing first ties the result to this click alone: a refused tap returns null rather
		// than an intent left over from an earlier tap.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		hall.findViewById(tile).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void hallShowsTheServerDateAndTheMenuOpensAndCloses() throws Exception {
		HallActivity hall = hall("hall0001");
		TextView weekDay = (TextView) hall.findViewById(R.id.week_day);
		// The date arrives from the server asynchronously, so the test waits for any text before
		// it checks the 星期 prefix and the yyyy年MM月dd日 pattern.
		StandIn.waitFor(() -> weekDay.getText().length() > 0);
		assertTrue(weekDay.getText().toString().startsWith("星期"));
		assertTrue(((TextView) hall.findViewById(R.id.new_time)).getText().toString().matches("\\d{4}年\\d\\d月\\d\\d日"));

		assertFalse(hall.getSlidingMenu().isMenuShowing());
		hall.findViewById(R.id.hall_open).performClick();
		assertTrue(hall.getSlidingMenu().isMenuShowing());
		assertTrue(hall.findViewById(R.id.img_jiaocai).isShown());
		hall.findViewById(R.id.hall_open).performClick();
		assertFalse(hall.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void paidAccountReachesEveryTile() throws Exception {
		HallActivity hall = hall("hall0002", "bookbus", "examcenter");
		// Opens the sliding menu so its tiles are on screen before they are clicked.
		hall.toggle();
		// tiles[i] must open screens[i], so the two arrays have to keep the same length and order.
		int[] tiles = { R.id.img_jiucuoben, R.id.img_jiaocai, R.id.img_shijuan, R.id.img_zzcc, R.id.img_weike,
				R.id.img_shezhi, R.id.img_kqcc, R.id.img_zongjie };
		Class<?>[] screens = { AnswerListActivity2.class, BookShelfActivity.class, SJZXMainActivity.class,
				AutonomyTestActivity.class, KnowListActivity.class, AccountInfoActivity.class, ChongCi_Activity.class,
				com.lorvaro.newpage.Answer_JuanActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(screens[i].getName(), tap(hall, tiles[i]).getComponent().getClassName());
		}
	}

	@Test
	public void overdueOrUnrightedAccountGetsTheCodesMessage() throws Exception {
		HallActivity hall = hall("hall0003");
		// With no paid rights the textbook tile opens nothing and shows the expiry message, while
		// the settings tile still opens AccountInfoActivity.
		assertEquals(null, tap(hall, R.id.img_jiaocai));
		assertEquals("您的账号已经过期，请到用户中心充值", StandIn.dialogText());
		assertEquals(null, tap(hall, R.id.img_weike));
		assertEquals(AccountInfoActivity.class.getName(), tap(hall, R.id.img_shezhi).getComponent().getClassName());
		assertEquals(null, tap(hall, R.id.hall_paizhao));
		assertEquals("您的账号暂时无此功能权限！请到用户中心充值", StandIn.dialogText());

		// With "bookbus" alone the img_shijuan tile is still refused, and its message lacks the
		// top-up sentence shown to the account without rights.
		HallActivity paid = hall("hall0004", "bookbus");
		assertEquals(null, tap(paid, R.id.img_shijuan));
		assertEquals("您的账号暂时无此功能权限！", StandIn.dialogText());
	}

	@Test
	public void voiceSearchFindsTheQuestionAndOpensItsAnswer() throws Exception {
		// The property supplies the recognised speech, which the voice tile passes on as the "key"
		// extra.
		System.setProperty("iflytek.speech.text", "一元一次方程怎么解");
		HallActivity hall = hall("hall0005");
		Intent sound = tap(hall, R.id.hall_yuyin);
		assertEquals(SoundActivity.class.getName(), sound.getComponent().getClassName());
		assertEquals("一元一次方程怎么解", sound.getStringExtra("key"));

		SoundActivity search = Robolectric.buildActivity(SoundActivity.class, sound).setup().get();
		android.webkit.WebView page = (android.webkit.WebView) search.findViewById(R.id.sound_web_search);
		StandIn.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		// For the first query, the openQuest link for sx1001 must appear before hx3001 in the
		// loaded HTML.
		assertTrue(html, html.indexOf("android.openQuest('sx1001','newdb')") < html.indexOf("hx3001"));

		android.widget.EditText heard = (android.widget.EditText) search.findViewById(R.id.sound_text_soundResult);
		assertEquals("一元一次方程怎么解", heard.getText().toString());
		heard.setText("水通电分解");
		search.findViewById(R.id.sound_btn_search).performClick();
		// Searching again replaces the page; the wait ends once sx1001 has gone, and after that
		// hx3001's openQuest link must be present.
		StandIn.waitFor(() -> !shadowOf(page).getLastLoadDataWithBaseURL().data.contains("sx1001"));
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("openQuest('hx3001','newdb')"));

		Object bridge = shadowOf(page).getJavascriptInterface("android");
		// The bridge is called through reflection on its runtime class, and setAccessible lets the
		// call through even if that class is not public.
		java.lang.reflect.Method openQuest = bridge.getClass().getMethod("openQuest", String.class, String.class);
		openQuest.setAccessible(true);
		openQuest.invoke(bridge, "sx1001", "newdb");
		Intent answer = shadowOf(search).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("soundAnswer", answer.getStringExtra("cmd"));
		// The answer screen receives cmd "soundAnswer" and the question id as "fileName".
		assertEquals("sx1001", answer.getStringExtra("fileName"));
	}
}

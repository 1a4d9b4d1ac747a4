/*
 * Opens NewAnswerActivity with different launch commands and checks the URL its WebView loads, the
 * buttons each mode shows, and what the page's calls and links start. open saves a User through
 * UserConfig before building the activity, and it replaces the activity and web fields on each
 * call, so a test can reopen the screen in another mode. page returns the object the WebView
 * exposes to scripts as zbtslast, through which tests call Get_ifly_str and openWeiKe as the page
 * would. StandIn.get fetches a path directly, so a test can check page content or recorded
 * feedback.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class NewAnswerActivityTest {

	private static final String WEB = "http://server.example:9095";

	private NewAnswerActivity activity;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/**
	 * extras are name and value pairs taken two at a time, so an odd count throws
	 * ArrayIndexOutOfBoundsException; a non-null jhmm makes the detail button ask for a password
	 * first.
	 */
	private void open(String jhmm, String... extras) {
		User user = new User();
		user.setUserName("reader01");
		user.setJhmm(jhmm);
		new UserConfig(RuntimeEnvironment.getApplication()).saveUser(user);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAnswerActivity.class);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		activity = Robolectric.buildActivity(NewAnswerActivity.class, intent).setup().get();
		web = (WebView) activity.findViewById(R.id.list_web);
	}

	private NewAnswerActivity.myJavaScript page() {
		return (NewAnswerActivity.myJavaScript) shadowOf(web).getJavascriptInterface("zbtslast");
	}

	private String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void searchHitLoadsItsPageWithReadAloud() throws Exception {
		// The expected URL shows how the extras map: questTyle becomes questStyle, fileName
		// becomes sid, and userName is the saved reader01 rather than an extra.
		open(null, "cmd", "soundAnswer", "fileName", "sx1001", "questTyle", "olddb", "source", "3");
		String path = "/jcb/lftAnswer/searchNewAnswerBySid?sid=sx1001&userName=reader01&questStyle=olddb&source=3"
				+ "&accessmode=AndroidSound&productType=1&clientType=2";
		assertEquals(WEB + path, loaded());
		assertEquals(View.GONE, activity.findViewById(R.id.img_btn).getVisibility());
		String html = StandIn.get(path);
		assertTrue(html.contains("解方程：2x + 3 = 7。"));
		assertTrue(html.contains("zbtslast.Get_ifly_str(text);"));
	}

	@Test
	public void stepButtonsCallThePageAndDetailNeedsTheGuardianPassword() {
		// Here ans_speking is hidden, and each step button loads a javascript: URL that calls
		// btnclick with the step's code, while the title changes to the step's name.
		open(null, "cmd", "loadDBAnswerHtml", "questId", "sx1001", "subject", "初中数学");
		assertEquals(WEB + "/znjxpt20150120/loadDBAnswerHtml?questId=sx1001&subject=初中数学", loaded());
		assertEquals(View.GONE, activity.findViewById(R.id.ans_speking).getVisibility());
		activity.findViewById(R.id.zhubutishi_button).performClick();
		assertEquals("javascript:btnclick('zbts')", loaded());
		assertEquals("逐步提示", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
		activity.findViewById(R.id.xiangxijieda_button).performClick();
		assertEquals("javascript:btnclick('xxjd')", loaded());

		// With a password set, the detail button starts JianHuMiMa_dialog for a result instead;
		// result code 0 leaves the page as it was, and only code 20 runs btnclick('xxjd').
		open("135790", "cmd", "userAnswer", "id", "1001");
		activity.findViewById(R.id.xiangxijieda_button).performClick();
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(JianHuMiMa_dialog.class.getName(), asked.getComponent().getClassName());
		assertFalse(loaded().startsWith("javascript"));
		shadowOf(activity).receiveResult(asked, 0, null);
		assertFalse(loaded().startsWith("javascript"));
		shadowOf(activity).receiveResult(asked, 20, null);
		assertEquals("javascript:btnclick('xxjd')", loaded());
	}

	@Test
	public void readAloudSpeaksTheTextWhenSwitchedOn() throws Exception {
		// Registering a package named com.iflytek.speechcloud is what lets the screen speak; the
		// download test below leaves it out.
		PackageInfo service = new PackageInfo();
		service.packageName = "com.iflytek.speechcloud";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(service);
		open(null, "cmd", "userAnswer", "id", "1001");
		// Until ans_speking is clicked, Get_ifly_str speaks nothing, so no SpeechSynthesizer log
		// appears.
		page().Get_ifly_str("移项：2x = 7 - 3。");
		assertTrue(ShadowLog.getLogsForTag("SpeechSynthesizer").isEmpty());
		activity.findViewById(R.id.ans_speking).performClick();
		page().Get_ifly_str("移项：2x = 7 - 3。");
		// Once reading aloud is switched on, two log entries appear, the second reading done:
		// followed by the text, and mPercentForPlaying reaches 100.
		StandIn.waitFor(() -> ShadowLog.getLogsForTag("SpeechSynthesizer").size() == 2);
		StandIn.waitFor(() -> 100 == percentPlayed());
		assertEquals("done: 移项：2x = 7 - 3。", ShadowLog.getLogsForTag("SpeechSynthesizer").get(1).msg);
	}

	/**
	 * Reads the private field mPercentForPlaying by reflection; if the field is renamed or
	 * removed, the lookup fails and the test fails with an AssertionError.
	 */
	private int percentPlayed() {
		try {
			Field f = NewAnswerActivity.class.getDeclaredField("mPercentForPlaying");
			f.setAccessible(true);
			return f.getInt(activity);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void readAloudWithoutTheSpeechServiceOffersItsDownload() {
		open(null, "cmd", "userAnswer", "id", "1001");
		activity.findViewById(R.id.ans_speking).performClick();
		page().Get_ifly_str("x = 2");
		// Without the package, speaking opens a dialog instead; its positive button starts an
		// ACTION_VIEW for the download, and idle runs the main-looper tasks that the click posts.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.site.example/androidTools/SpeechService.apk", download.getDataString());
		assertTrue(ShadowLog.getLogsForTag("SpeechSynthesizer").isEmpty());
	}

	@Test
	public void knowledgeLinksOpenThePictureOrThePage() throws Exception {
		open(null, "cmd", "loadDBAnswerHtml", "questId", "sx1001", "subject", "初中数学");
		// Takes the first data:image href from the page's HTML; shouldOverrideUrlLoading returns
		// true for it and starts XiangGuanZhiShidianActivity with source sd and a path to a
		// non-empty file, which that screen shows as a MyImageView 64 pixels wide.
		Matcher m = Pattern.compile("href=\"(data:image[^\"]+)\"").matcher(StandIn.get("/znjxpt20150120/loadDBAnswerHtml?questId=sx1001"));
		assertTrue(m.find());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1)));
		Intent picture = shadowOf(activity).getNextStartedActivity();
		assertEquals(XiangGuanZhiShidianActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals("sd", picture.getStringExtra("source"));
		assertTrue(new File(picture.getStringExtra("path")).length() > 0);
		XiangGuanZhiShidianActivity shown = Robolectric.buildActivity(XiangGuanZhiShidianActivity.class, picture).setup().get();
		MyImageView image = (MyImageView) ((LinearLayout) shown.findViewById(R.id.imagePreview)).getChildAt(0);
		assertEquals(64, image.getDrawable().getIntrinsicWidth());

		// In a newdb answer, a knowledgePage link prefixed with WEB starts ImageVActivity, which
		// loads exactly that link.
		open(null, "cmd", "soundAnswer", "fileName", "sx1001", "questTyle", "newdb", "source", "2");
		m = Pattern.compile("href=\"(/jcb/knowledgePage[^\"]+)\"").matcher(StandIn.get("/jcb/lftAnswer/searchNewAnswerBySid?sid=sx1001&questStyle=newdb"));
		assertTrue(m.find());
		String link = WEB + m.group(1);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		Intent linked = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageVActivity.class.getName(), linked.getComponent().getClassName());
		ImageVActivity page = Robolectric.buildActivity(ImageVActivity.class, linked).setup().get();
		WebView pageWeb = (WebView) page.findViewById(R.id.image_web);
		StandIn.waitFor(() -> link.equals(shadowOf(pageWeb).getLastLoadedUrl()));
		assertTrue(StandIn.get(m.group(1)).contains("一元一次方程"));

		// For an id with no page, ImageVActivity removes its image_web view, so findViewById
		// returns null.
		ImageVActivity missing = Robolectric.buildActivity(ImageVActivity.class,
				new Intent().putExtra("url", WEB + "/jcb/knowledgePage?id=none")).setup().get();
		StandIn.waitFor(() -> missing.findViewById(R.id.image_web) == null);
	}

	@Test
	public void linkedPageKeepsOneSpinnerAndAnUnreachableOneShowsTheErrorPage() throws Exception {
		String link = WEB + "/jcb/knowledgePage?id=wl2001";
		ImageVActivity page = Robolectric.buildActivity(ImageVActivity.class, new Intent().putExtra("url", link)).setup().get();
		WebView pageWeb = (WebView) page.findViewById(R.id.image_web);
		StandIn.waitFor(() -> link.equals(shadowOf(pageWeb).getLastLoadedUrl()));
		WebViewClient client = shadowOf(pageWeb).getWebViewClient();
		// Two page starts followed by a single finish must leave no dialog showing, so the second
		// start may not open a second loading dialog that the one finish would leave up.
		client.onPageStarted(pageWeb, link, null);
		client.onPageStarted(pageWeb, link + "&page=2", null);
		client.onPageFinished(pageWeb, link + "&page=2");
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}

		// A host that cannot be reached ends the same way as a missing page.
		ImageVActivity unreachable = Robolectric.buildActivity(ImageVActivity.class,
				new Intent().putExtra("url", "http://nowhere.example/jcb/knowledgePage?id=wl2001")).setup().get();
		StandIn.waitFor(() -> unreachable.findViewById(R.id.image_web) == null);
	}

	@Test
	public void microLessonPlaysWhenItsVideoExists() throws Exception {
		open(null, "cmd", "userAnswer", "id", "1001");
		// openWeiKe with a name and a subject starts WeikeActivity with the video URL when one
		// exists; the second call, with subject 200, gets the toast and starts nothing.
		page().openWeiKe("一元一次方程", "初中数学");
		StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeikeActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://www.site.example/weike/MATH/18c5b7b538287a0b.mp4", video.getStringExtra("url"));

		page().openWeiKe("二元一次方程组", "200");
		StandIn.waitFor(() -> "微课正在制作中".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void errorReportIsKeptByTheServer() throws Exception {
		// The give path returns a new answer id; trim drops any whitespace around it, such as a
		// line end, before it goes into the extras and URLs.
		String id = StandIn.get("/stand-in/give?user=reader01&from=xiaohong").trim();
		open(null, "cmd", "userAnswer", "id", id);
		assertEquals(WEB + "/jcb/loadAnswerHtmlBySID?id=" + id + "&accessmode=AndroidSound", loaded());
		// On this page a knowledgePage link returns false, so the WebView loads it itself instead
		// of starting a screen.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WEB + "/jcb/knowledgePage?id=wl2001"));

		// Confirming the report with nothing chosen only shows a toast; the feedback record later
		// holds no line for it.
		activity.findViewById(R.id.img_btn).performClick();
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您未提出任何意见", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.img_btn).performClick();
		report = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) report.findViewById(R.id.check_three)).setChecked(true);
		((EditText) report.findViewById(R.id.edit_one)).setText("单位写错了");
		report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("谢谢您的意见，我们将会尽快处理！", ShadowToast.getTextOfLatestToast());
		StandIn.waitFor(() -> !get("/stand-in/feedback?user=reader01").isEmpty());
		// Feedback is stored as one line per report: the id, a bar, then the checked reason and
		// the typed note, each followed by a comma.
		assertEquals(id + "|解答内容出错,单位写错了,\n", get("/stand-in/feedback?user=reader01"));

		// A loadDBAnswerHtml page reports under its questId, and its line is appended after the
		// first report's.
		open(null, "cmd", "loadDBAnswerHtml", "questId", "sx1001", "subject", "初中数学");
		activity.findViewById(R.id.img_btn).performClick();
		report = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) report.findViewById(R.id.check_three)).setChecked(true);
		report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> get("/stand-in/feedback?user=reader01").contains("\nsx1001|"));
		assertEquals(id + "|解答内容出错,单位写错了,\nsx1001|解答内容出错,\n", get("/stand-in/feedback?user=reader01"));
	}

	/**
	 * Wraps StandIn.get so the waitFor conditions above can call it without handling IOException,
	 * which becomes an AssertionError.
	 */
	private static String get(String path) {
		try {
			return StandIn.get(path);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}

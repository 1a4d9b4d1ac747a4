/*
 * Drives the exam-paper centre under Robolectric. Each test saves a user with a guardian password,
 * then picks a paper from the centre's list through pick. It builds the WebActivity or
 * AnswerActivity from the captured intent and checks what that screen loads, shows and starts.
 * Downloads are confirmed through the app's dialog and followed in openedDocument until the Word
 * view intent appears, whose file is compared byte for byte with served. Answer access goes
 * through askAnswer, which builds the password pad as its own activity and relays its result back
 * to the paper by hand.
 */
package com.prinotix.sjzx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.JianHuMiMa_dialog;
import com.lorvaro.StandIn;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;
import com.lorvaro.services.UpdateService;
import com.prinotix.jcztc.config.ZNCPConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SJZXMainActivityTest {

	/**
	 * Every expected page URL is built on this base, so it must match the address the activities
	 * load.
	 */
	private static final String SITE = "http://www.site.example";

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		User user = new User();
		user.setUserName("parent01");
		// The guardian password the pad checks: the digits 1,3,5,7,9,0 keyed in the first test
		// match it, while the six 6s of the refused test do not.
		user.setJhmm("135790");
		user.setExamcenter(1);
		new UserConfig(RuntimeEnvironment.getApplication()).saveUser(user);
	}

	/** Opens the centre, waits for its list of papers and taps the one with this title. */
	private Intent pick(String title) throws Exception {
		SJZXMainActivity main = Robolectric.buildActivity(SJZXMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listView);
		// The list arrives asynchronously and the adapter stays null until then, so the count is
		// read only after this wait.
		StandIn.waitFor(() -> list.getAdapter() != null);
		// Items are compared to the title with equals, so the adapter's items must be the title
		// strings themselves.
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(title)) {
				// The row view is passed as null, so this works only while the centre's click
				// handling goes by position alone.
				list.performItemClick(null, i, 0);
				// Pops the intent the click started; it is null when the tap started nothing.
				return shadowOf(main).getNextStartedActivity();
			}
		}
		throw new AssertionError("no paper " + title);
	}

	private WebActivity paper(Intent intent) {
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		return StandIn.dialogText();
	}

	private static void tapDialog(boolean positive) {
		// positive picks the left button, otherwise the middle one; with no dialog shown yet this
		// throws NullPointerException.
		ShadowDialog.getLatestDialog().findViewById(positive ? R.id.dialog_left_btn : R.id.dialog_mid_btn).performClick();
	}

	/** Taps the answer button and keys these digits into the guardian-password pad; returns the pad. */
	private JianHuMiMa_dialog askAnswer(WebActivity web, int... keys) {
		web.findViewById(R.id.btn_answer).performClick();
		// Starting for a result is recorded in both of Robolectric's started-activity queues.
		IntentForResult ask = shadowOf(web).getNextStartedActivityForResult();
		// Popping the plain queue too keeps the pad's intent from being returned later, when the
		// caller looks for the answer page.
		shadowOf(web).getNextStartedActivity();
		assertEquals(JianHuMiMa_dialog.class.getName(), ask.intent.getComponent().getClassName());
		assertEquals(100, ask.requestCode);
		JianHuMiMa_dialog pad = Robolectric.buildActivity(JianHuMiMa_dialog.class, ask.intent).setup().get();
		for (int key : keys) {
			pad.findViewById(key).performClick();
		}
		// After sure_jhmm the pad is still open only if the digits were not accepted; cancel_jhmm
		// then closes it, so the result read below is the cancel's.
		pad.findViewById(R.id.sure_jhmm).performClick();
		if (!pad.isFinishing()) {
			pad.findViewById(R.id.cancel_jhmm).performClick();
		}
		// Passing the intent that started the pad lets Robolectric match it to request code 100
		// and deliver the code and data to the paper, which then decides whether to open the
		// answer.
		shadowOf(web).receiveResult(ask.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
		return pad;
	}

	/** Waits for the download to end and returns the Word document it opened. */
	private File openedDocument(Activity a) throws Exception {
		// Peeking leaves the intent in the queue so the next line can take it once the background
		// download has ended.
		StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/msword", view.getType());
		// The download's progress dialog must already be closed when the document opens.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return new File(view.getData().getPath());
	}

	private static byte[] served(String path) throws Exception {
		// Reads the bytes kept under the directory named by the standin.data system property,
		// which the saved download must equal.
		return Files.readAllBytes(new File(System.getProperty("standin.data"), path).toPath());
	}

	@Test
	public void aPaperOpensAndItsAnswerFollowsTheGuardianPassword() throws Exception {
		Intent open = pick("2013年中考数学试卷");
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		// Type 0 marks a paper shown as a web page with an answer button, not a download.
		assertEquals(0, open.getIntExtra("type", -1));
		WebActivity web = paper(open);
		assertEquals(SITE + "/bookmark/sjzx/sx2013.htm", shadowOf((WebView) web.findViewById(R.id.bookmarkview)).getLastLoadedUrl());
		assertEquals("2013年中考数学试卷", text(web, R.id.tv_head));
		assertEquals("答案", text(web, R.id.btn_answer));

		askAnswer(web, R.id.jhmm_1, R.id.jhmm_3, R.id.jhmm_5, R.id.jhmm_7, R.id.jhmm_9, R.id.jhmm_0);
		Intent answer = shadowOf(web).getNextStartedActivity();
		assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
		AnswerActivity page = Robolectric.buildActivity(AnswerActivity.class, answer).setup().get();
		// The answer page is the paper's page with _da before the extension: sx2013.htm becomes
		// sx2013_da.htm, and the heading gains " 答案".
		assertEquals(SITE + "/bookmark/sjzx/sx2013_da.htm", shadowOf((WebView) page.findViewById(R.id.bookmarkview)).getLastLoadedUrl());
		assertEquals("2013年中考数学试卷 答案", text(page, R.id.tv_head));
	}

	@Test
	public void aRefusedGuardianPasswordOpensNoAnswer() throws Exception {
		WebActivity web = paper(pick("2013年中考数学试卷"));
		JianHuMiMa_dialog pad = askAnswer(web, R.id.jhmm_6, R.id.jhmm_6, R.id.jhmm_6, R.id.jhmm_6, R.id.jhmm_6, R.id.jhmm_6);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pad).getResultCode());
		// The refused password must start nothing; the pad's own start was already drained inside
		// askAnswer.
		assertNull(shadowOf(web).getNextStartedActivity());
	}

	@Test
	public void aDocumentPaperIsDownloadedAndOpenedAsWord() throws Exception {
		WebActivity web = paper(pick("八年级物理期末试卷"));
		// For this paper the button offers a download instead of an answer.
		assertEquals("下载", text(web, R.id.btn_answer));
		web.findViewById(R.id.btn_answer).performClick();
		assertEquals("是否下载此文档？", dialogText());
		tapDialog(true);
		File doc = openedDocument(web);
		// The file is saved under the book root, named by the paper's title plus .doc.
		assertEquals(new File(ZNCPConfig.bookbus_root, "八年级物理期末试卷.doc").getPath(), doc.getPath());
		assertArrayEquals(served("bookmark/sjzx/wl8qm.doc"), Files.readAllBytes(doc.toPath()));
	}

	@Test
	public void withoutAWordViewerWpsIsOffered() throws Exception {
		WebActivity web = paper(pick("八年级物理期末试卷"));
		// With activity checking on, Robolectric throws ActivityNotFoundException for the Word
		// view intent, as on a device with no viewer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		web.findViewById(R.id.btn_answer).performClick();
		tapDialog(true);
		StandIn.waitFor(() -> "未安装打开word的相关软件，是否立即下载安装？".equals(dialogText()));
		tapDialog(true);
		// Confirming the offer starts UpdateService with the installer's url and the logo
		// drawable.
		Intent start = shadowOf(web).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals("http://downloads.example/androidTools/cn.wps.moffice.apk", start.getStringExtra("url"));
		assertEquals(R.drawable.toolswps, start.getIntExtra("applogo", 0));
	}

	@Test
	public void aFailedDownloadSavesAndOpensNothing() throws Exception {
		// A type-1 paper built by hand whose file extra names a document that is not served, so
		// the download fails.
		Intent missing = new Intent().putExtra("type", 1).putExtra("title", "缺页试卷").putExtra("url", SITE + "/bookmark/sjzx/wl8qm.htm")
				.putExtra("file", "sjzx/qyshj.doc");
		WebActivity web = paper(missing);
		web.findViewById(R.id.btn_answer).performClick();
		tapDialog(true);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The progress dialog must close even when the download fails.
		StandIn.waitFor(() -> !progress.isShowing());
		assertNull(shadowOf(web).getNextStartedActivity());
		// A failed download must leave no partial file behind.
		assertFalse(new File(ZNCPConfig.bookbus_root, "缺页试卷.doc").exists());
	}

	/** Opens the answer page and taps its download link (the page's downLoadDoc call), answering yes. */
	private AnswerActivity downloadAnswer() throws Exception {
		Intent open = new Intent().putExtra("url", SITE + "/bookmark/sjzx/sx2013_da.htm").putExtra("title", "2013年中考数学试卷");
		AnswerActivity page = Robolectric.buildActivity(AnswerActivity.class, open).setup().get();
		// Takes both arguments of the page's webactivity.downLoadDoc('…','…') call from the served
		// HTML, so the bridge gets exactly what the link would pass.
		Matcher m = Pattern.compile("webactivity\\.downLoadDoc\\('(.*?)','(.*?)'\\)").matcher(StandIn.get("/bookmark/sjzx/sx2013_da.htm"));
		assertTrue(m.find());
		Object bridge = shadowOf((WebView) page.findViewById(R.id.bookmarkview)).getJavascriptInterface("webactivity");
		// The bridge is reached by reflection through the name the page uses, so the test needs no
		// compile-time access to its class.
		StandIn.fromPage(() -> bridge.getClass().getMethod("downLoadDoc", String.class, String.class).invoke(bridge, m.group(1), m.group(2)));
		assertEquals("是否下载《2013年中考数学答案.doc》该文件？", dialogText());
		tapDialog(true);
		return page;
	}

	@Test
	public void theAnswerPageDownloadsItsDocument() throws Exception {
		AnswerActivity page = downloadAnswer();
		File doc = openedDocument(page);
		assertEquals(new File(ZNCPConfig.bookbus_root, "2013年中考数学答案.doc").getPath(), doc.getPath());
		assertArrayEquals(served("bookmark/sjzx/sx2013_da.doc"), Files.readAllBytes(doc.toPath()));
	}

	@Test
	public void withoutAWordViewerTheAnswerPageSaysSo() throws Exception {
		// Checking is switched on before the download, so opening the file fails; the answer page
		// only reports this and offers no installer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		downloadAnswer();
		StandIn.waitFor(() -> "未安装打开word的相关软件".equals(dialogText()));
	}

	@Test
	public void aDocumentOfNoOrUnknownLengthEndsItsProgress() throws Exception {
		// The callbacks are called directly on the main thread, so no background work runs.
		WebActivity.downFile task = paper(pick("八年级物理期末试卷")).new downFile();
		task.onPreExecute();
		// The pairs cover a length of zero and an unknown length of -1 with 1024 bytes read;
		// neither may break the progress dialog, and a null result must still close it.
		task.onProgressUpdate(0, 0);
		task.onProgressUpdate(-1, 1024);
		task.onPostExecute(null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

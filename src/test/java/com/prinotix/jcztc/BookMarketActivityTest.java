/*
 * Tests BookMarketActivity, a store page in a WebView whose bridge is registered as marketapp,
 * together with BookShelfActivity. The shelf is built first so its subject rows can show the
 * downloaded books. call reads a subject's store page through StandIn.get and pulls out the quoted
 * arguments the page passes to a bridge method. js then invokes that method by name with those
 * arguments, as the page would. The tests cover a download that lands on the shelf, link handling
 * with retry after a load error, and a book already present.
 */
package com.prinotix.jcztc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dravoRix.R;
import com.lorvaro.StandIn;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.model.LocalBook;
import com.prinotix.jcztc.util.BookUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class BookMarketActivityTest {

	/**
	 * The loaded URL is this prefix plus a subject code. shuxue is the subject shown first.
	 */
	private static final String STORE = "http://www.site.example:8080/RES/page/jcztc/bookstore.jsp?kemu=";

	private BookShelfActivity shelf;
	private BookMarketActivity market;
	private WebView page;
	private Object marketapp;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		Shelf.signIn(false);
		shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		market = Robolectric.buildActivity(BookMarketActivity.class).setup().get();
		page = (WebView) market.findViewById(R.id.bookmarkview);
		marketapp = shadowOf(page).getJavascriptInterface("marketapp");
	}

	/** The arguments of the page's call marketapp.method(...) for its one book. */
	private String[] call(String kemu, String method) throws Exception {
		Matcher m = Pattern.compile("marketapp\\." + method + "\\('(.*?)'\\)").matcher(StandIn.get("/RES/page/jcztc/bookstore.jsp?kemu=" + kemu));
		assertTrue(m.find());
		// For a call such as f('a','b'), group 1 is a','b and the split yields a and b in order.
		return m.group(1).split("','");
	}

	private Object js(String method, String[] args) throws Exception {
		// Matches by name only, so the first public method with that name is used whatever its
		// parameter count. If none matches, NoSuchMethodException is thrown.
		for (Method m : marketapp.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				// Lets the call go through even if the bridge's class is not accessible from this
				// test.
				m.setAccessible(true);
				return StandIn.fromPage(() -> m.invoke(marketapp, (Object[]) args));
			}
		}
		throw new NoSuchMethodException(method);
	}

	@Test
	public void aBookDownloadedFromTheStoreAppearsOnTheShelf() throws Exception {
		assertEquals(STORE + "shuxue", shadowOf(page).getLastLoadedUrl());
		market.findViewById(R.id.btn_wuli).performClick();
		assertEquals(STORE + "wuli", shadowOf(page).getLastLoadedUrl());
		// isBookDonloaded is spelled as the bridge names it. Before the download it returns false.
		assertEquals(Boolean.FALSE, js("isBookDonloaded", call("wuli", "isBookDonloaded")));

		js("downloadbook", call("wuli", "downloadbook"));
		assertEquals("是否下载《八年级物理上册》该图书？", Shelf.dialogText());
		Shelf.tapDialog(true);
		LinearLayout row = (LinearLayout) shelf.findViewById(R.id.lay_wuli);
		// The download finishes off the test thread. When it does, the shelf's physics row holds
		// exactly one cover.
		StandIn.waitFor(() -> row.getChildCount() == 1);

		// The book file is named subject_grade_title.book. Here that is wuli_8_八年级物理上册.book.
		LocalBook book = BookUtil.readBookFromFile(new File(ZNCPConfig.bookbus_root, "wuli_8_八年级物理上册.book"));
		assertEquals("1001.add", book.getHeadtitle());
		assertTrue(book.getBookimg().length() > 0);
		assertEquals(Boolean.TRUE, js("isBookDonloaded", call("wuli", "isBookDonloaded")));
		assertEquals("添加到书架成功！", Shelf.dialogText());
		Shelf.tapDialog(true);
		// Confirming the success dialog calls the page's aa function with argument 21.
		assertEquals("javascript:aa('21')", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aLinkLoadsOnceAndAFailedLoadCanBeRetried() throws Exception {
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Returning true means the client handles the link itself by loading it into the same
		// WebView.
		assertTrue(client.shouldOverrideUrlLoading(page, STORE + "huaxue"));
		assertEquals(STORE + "huaxue", shadowOf(page).getLastLoadedUrl());
		client.onPageStarted(page, STORE + "huaxue", null);
		// A host lookup error on the loading URL. Retry then reloads the default shuxue page, not
		// the failed link, and makes the WebView visible again.
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", STORE + "huaxue");
		market.findViewById(R.id.btn_retry).performClick();
		assertEquals(STORE + "shuxue", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.getVisibility());
	}

	@Test
	public void aBookAlreadyOnTheShelfIsReportedAndKeptOnce() throws Exception {
		Shelf.put("shuxue", "7", "七年级数学上册", "sx7s.add");
		assertEquals(Boolean.TRUE, js("isBookDonloaded", call("shuxue", "isBookDonloaded")));
		js("downloadbook", call("shuxue", "downloadbook"));
		Shelf.tapDialog(true);
		// Waits for a broadcast, then idles the main looper so queued main-thread work runs before
		// the row and the folder are counted.
		StandIn.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((LinearLayout) shelf.findViewById(R.id.lay_shuxue)).getChildCount());
		// The folder holds a single file, so the book already there was not added a second time.
		assertEquals(1, new File(ZNCPConfig.bookbus_root).list().length);
	}
}

/*
 * Tests BookBusWebActivity, which shows one page of a book in a WebView and lets the page download
 * an attached document through a bridge named webactivity. Setup calls Shelf.signIn(false) and
 * builds BookShelfActivity before each test. open then starts the web activity with url, title and
 * docPath extras. The download tests follow this chain: page call, confirmation dialog, file saved
 * under ZNCPConfig.bookbus_root, then a view intent. When nothing can show a Word file, the chain
 * instead leads to a prompt that starts UpdateService to fetch an installer. The other tests cover
 * no network and a page the server lacks.
 */
package com.prinotix.jcztc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.dravoRix.R;
import com.lorvaro.StandIn;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.Util.MD5forZhiShiDian;
import com.lorvaro.services.UpdateService;
import com.prinotix.jcztc.config.ZNCPConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class BookBusWebActivityTest {

	/**
	 * Escapes the folder slash as %2F and names the file with MD5forZhiShiDian.md5 of the base
	 * name xiti plus .htm. BookTreeActivityTest expects the same url for the xiti.doc leaf.
	 */
	private static final String DOC_PAGE = "/52eftdochtml/bookmark/bookmark/7s%2Fch1/" + MD5forZhiShiDian.md5("xiti") + ".htm";

	private BookBusWebActivity web;
	private WebView page;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		Shelf.signIn(false);
		// Built only for its effect, and the activity is not kept. As BookShelfActivityTest shows,
		// opening the shelf sets ZNCPConfig.bookbus_root, which the saved-file assertions read.
		Robolectric.buildActivity(BookShelfActivity.class).setup();
	}

	private void open(String url) {
		Intent intent = new Intent().putExtra("url", url).putExtra("title", "第一章 习题")
				.putExtra("docPath", "/bookmark/bookmark/7s/ch1/xiti.doc");
		web = Robolectric.buildActivity(BookBusWebActivity.class, intent).setup().get();
		page = (WebView) web.findViewById(R.id.bookmarkview);
	}

	/** Loads the rendition page, then taps its download link and answers yes: the page's downLoadDoc call. */
	private void downloadFromPage() throws Exception {
		open(DOC_PAGE);
		// The URL is not loaded straight after setup, so this waits until the WebView records one.
		StandIn.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals("http://www.site.example" + DOC_PAGE, shadowOf(page).getLastLoadedUrl());
		// Takes the two quoted arguments of the first downLoadDoc call in the page text. The
		// non-greedy groups stop at the first closing quote of each.
		Matcher m = Pattern.compile("webactivity\\.downLoadDoc\\('(.*?)','(.*?)'\\)").matcher(StandIn.get(DOC_PAGE));
		assertTrue(m.find());
		Object bridge = shadowOf(page).getJavascriptInterface("webactivity");
		// The bridge is only known as Object here, so downLoadDoc is looked up and invoked by
		// reflection inside StandIn.fromPage.
		StandIn.fromPage(() -> bridge.getClass().getMethod("downLoadDoc", String.class, String.class).invoke(bridge, m.group(1), m.group(2)));
		assertEquals("是否下载《xiti.doc》该文件？", Shelf.dialogText());
		Shelf.tapDialog(true);
	}

	private byte[] served(String path) throws Exception {
		// Reads the expected bytes for a path from the directory named by the standin.data system
		// property, so saved files can be compared byte for byte.
		return Files.readAllBytes(new File(System.getProperty("standin.data"), path).toPath());
	}

	@Test
	public void theDocumentIsSavedAndOpenedAsWord() throws Exception {
		downloadFromPage();
		StandIn.waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		Intent view = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/msword", view.getType());
		File saved = new File(ZNCPConfig.bookbus_root + "xiti.doc");
		// The view intent must point at the very file written under bookbus_root, named by the
		// last segment of docPath.
		assertEquals(saved.getPath(), view.getData().getPath());
		assertArrayEquals(served("bookmark/bookmark/7s/ch1/xiti.doc"), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void withoutAWordViewerWpsIsDownloadedAndInstalled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With checkActivities on, Robolectric refuses to start an activity that no package
		// resolves. Viewing the .doc therefore fails, and the app falls back to offering a viewer
		// install.
		shadowOf(app).checkActivities(true);
		downloadFromPage();
		StandIn.waitFor(() -> Shelf.dialogText() != null && Shelf.dialogText().startsWith("未安装"));
		Shelf.tapDialog(true);
		Intent start = shadowOf(web).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals("http://www.site.example/androidTools/cn.wps.moffice.apk", start.getStringExtra("url"));
		assertEquals(R.drawable.toolswps, start.getIntExtra("applogo", 0));

		// Turned off again so the install intent the service starts is recorded instead of
		// failing.
		shadowOf(app).checkActivities(false);
		// Builds the service from the exact intent the activity started. startCommand(0, 1) passes
		// no flags and start id 1.
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		ShadowService shadow = shadowOf(service);
		StandIn.waitFor(() -> shadow.peekNextStartedActivity() != null);
		Intent install = shadow.getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "cn.wps.moffice.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		assertArrayEquals(served("androidTools/cn.wps.moffice.apk"), Files.readAllBytes(apk.toPath()));
		// Once the file is written and the install is started, the service stops itself.
		assertTrue(shadow.isStoppedBySelf());
	}

	@Test
	public void offlineThePageCheckFailsAndTheNoNetworkViewShows() throws Exception {
		// No active network plus a site URL that does not resolve makes the page check fail.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String site = SystemConfig.webSiteUrl;
		SystemConfig.webSiteUrl = "http://offline.example";
		try {
			open("/bookmark/bookmark/7s/ch1/1_1.html");
		} finally {
			// Restored in finally so the shared static field goes back even if open throws.
			SystemConfig.webSiteUrl = site;
		}
		StandIn.waitFor(() -> web.findViewById(R.id.lay_nonet).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.getVisibility());
	}

	@Test
	public void aPageMissingOnTheServerShowsTheErrorScreen() throws Exception {
		open("/bookmark/bookmark/7s/ch2/2_1.html");
		// The error screen replaces the layout, so the WebView id no longer resolves.
		StandIn.waitFor(() -> web.findViewById(R.id.bookmarkview) == null);
		assertEquals("抱歉，该页面不存在或暂时无法打开", Shelf.screenText(web));
	}
}

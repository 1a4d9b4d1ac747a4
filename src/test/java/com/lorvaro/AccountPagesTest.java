/*
 * Robolectric tests for the smaller account pages: package usage, the tools page with its download
 * and install flow, the about page and the payment list. Pages that talk to the server run against
 * StandIn, and results that arrive on other threads are awaited with StandIn.waitFor.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.alipay.ExternalPartner;
import com.lorvaro.services.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void packageUsageIsCountedFromTheQuestionsSent() throws Exception {
		AccountInfoActivityTest.login("tc01", "7");
		// Two questions handed over. With no package the page expects 0 total, 2 used, 0 left and
		// 2 in taocan_cc.
		StandIn.get("/stand-in/give?user=tc01&from=xiaohong");
		StandIn.get("/stand-in/give?user=tc01&from=xiaohong");
		Activity a = Robolectric.buildActivity(TaocanInfoActivity.class).setup().get();
		// The figures load on another thread; the type label being filled shows that they have
		// arrived.
		StandIn.waitFor(() -> text(a, R.id.taocan_type).length() > 0);
		assertEquals("未开通套餐", text(a, R.id.taocan_type));
		assertEquals("0", text(a, R.id.taocan_sum));
		assertEquals("2", text(a, R.id.taocan_use));
		assertEquals("0", text(a, R.id.taocan_sy));
		assertEquals("2", text(a, R.id.taocan_cc));
	}

	@Test
	public void toolsShowWhatIsInstalledAndDownloadTheRest() throws Exception {
		PackageInfo wps = new PackageInfo();
		wps.packageName = "cn.wps.moffice";
		// Registering the package with the shadow package manager makes its row show as installed.
		// The other tool, not registered, offers a download.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wps);
		Activity a = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		assertEquals("已经安装", text(a, R.id.wps_btn));
		assertEquals("下载安装", text(a, R.id.flash_btn));

		a.findViewById(R.id.flash_btn).performClick();
		// The click only records the UpdateService start. The test then builds and runs the
		// service from that recorded intent to reach the install step.
		Intent start = shadowOf(a).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals("http://www.tools-download.example/androidTools/AdobeFlashPlayer.apk", start.getStringExtra("url"));
		assertEquals(R.drawable.toolsflash, start.getIntExtra("applogo", 0));
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		StandIn.waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent carries the APK MIME type and points at the file named after the
		// URL's last segment, under external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "AdobeFlashPlayer.apk").getPath(), install.getData().getPath());

		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() {
		Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("乐辅通", text(a, R.id.top_title));
		assertEquals("版本：1.0", text(a, R.id.text_version));
	}

	@Test
	public void aPaymentStaysUnpaid() throws Exception {
		AccountInfoActivityTest.login("pay01", "7");
		Activity a = Robolectric.buildActivity(ExternalPartner.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_view);
		// Three plans are listed, and the first is the monthly package at 20.00.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("乐辅通包月套餐", ((TextView) first.findViewById(R.id.subject)).getText().toString());
		assertEquals("20.00", ((TextView) first.findViewById(R.id.price)).getText().toString());

		list.performItemClick(first, 0, 0);
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_content) != null);
		// After the tap, a dialog with content appears, but the server still reports no package,
		// so choosing a plan changes nothing on the account.
		assertTrue(StandIn.get("/jcb/planinfo_searchPlanUseOf?userName=pay01").contains("\"billingType\":\"未开通套餐\""));
	}
}

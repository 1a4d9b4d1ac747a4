/*
 * Checks the experiment centre's screen. When online it loads the centre index into its WebView,
 * copies each page title into the heading, and follows in-site links inside the same view. With no
 * active network it shows a retry layout instead of loading, and the retry button loads the index
 * once the network is back.
 */
package com.prinotix.syzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class SYZXMainActivityTest {

	@Test
	public void theCentreShowsItsExperimentsAndOpensThemInPlace() throws Exception {
		StandIn.start();
		SYZXMainActivity centre = Robolectric.buildActivity(SYZXMainActivity.class).setup().get();
		WebView page = (WebView) centre.findViewById(R.id.bookmarkview);
		assertEquals("http://www.site.example/syzx/index.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(StandIn.get("/syzx/index.html").contains("<a href=\"wl_gzx.html\">光的直线传播</a>"));
		// Robolectric's WebView renders no page, so the title event is raised by hand through the
		// chrome client.
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "光的直线传播");
		assertEquals("光的直线传播", ((TextView) centre.findViewById(R.id.tv_head)).getText().toString());
		// False means the WebView loads the link itself instead of the app handing it to another
		// screen.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.site.example/syzx/wl_gzx.html"));
		assertTrue(StandIn.get("/syzx/wl_gzx.html").contains("光在同种均匀介质中沿直线传播"));
	}

	@Test
	public void offlineItShowsTheRetryPage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager shadow = shadowOf(cm);
		// Kept so the network can be restored before the retry below.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the screen treat itself as offline when it is created.
		shadow.setActiveNetworkInfo(null);
		SYZXMainActivity centre = Robolectric.buildActivity(SYZXMainActivity.class).setup().get();
		assertEquals(View.VISIBLE, centre.findViewById(R.id.lay_nonet).getVisibility());
		assertNull(shadowOf((WebView) centre.findViewById(R.id.bookmarkview)).getLastLoadedUrl());
		shadow.setActiveNetworkInfo(online);
		// The retry must check the network again and, now online, hide the retry layout and load
		// the index.
		centre.findViewById(R.id.btn_retry).performClick();
		assertEquals(View.GONE, centre.findViewById(R.id.lay_nonet).getVisibility());
		assertEquals("http://www.site.example/syzx/index.html", shadowOf((WebView) centre.findViewById(R.id.bookmarkview)).getLastLoadedUrl());
	}
}

package com.lorvaro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

	/** GETs a path of the stand-in (port 9095); null when it answers other than 200. */
	public static String get(String pathAndQuery) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9095" + pathAndQuery).openConnection();
		try {
			if (c.getResponseCode() != 200) {
				return null;
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toString("UTF-8");
		} finally {
			c.disconnect();
		}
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

/*
 * Drives WeikeActivity's video player with Robolectric's ShadowMediaPlayer. Each playback case
 * registers media info for URL, starts the activity with URL as the "url" extra, and reads the
 * MediaPlayer out of the private "player" field by reflection so it can check playing state. The
 * cases cover the centre and bar play buttons, a double tap, and leaving the screen. The last case
 * checks that the activity's timer is cancelled once the screen is destroyed.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dravoRix.R;
import com.lorvaro.wedgit.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class WeikeActivityTest {

	private static final String URL = "http://www.site.example/weike/MATH/18c5b7b538287a0b.mp4";

	@Test
	public void centrePlayStartsTheVideoAndTheBarButtonThenPauses() throws Exception {
		// Registers a 10000 ms duration and a 0 ms preparation delay for URL, so the shadow player
		// can prepare this data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
		WeikeActivity activity = Robolectric.buildActivity(WeikeActivity.class, new Intent().putExtra("url", URL)).setup().get();
		// The field is private, so setAccessible is needed before reading it.
		Field f = WeikeActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		MediaPlayer media = ((Player) f.get(activity)).mediaPlayer;

		activity.findViewById(R.id.center_Play).performClick();
		// Idling the main looper runs whatever the click posted to the main thread before the
		// player's state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(media.isPlaying());
		assertEquals(DataSource.toDataSource(URL), shadowOf(media).getDataSource());
		assertEquals(View.GONE, activity.findViewById(R.id.center_down).getVisibility());

		// The bar button toggles playback: the first click leaves the player in PAUSED, and the
		// second click makes it play again.
		activity.findViewById(R.id.btnPlayUrl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(media.isPlaying());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(media).getState());
		activity.findViewById(R.id.btnPlayUrl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(media.isPlaying());
	}

	@Test
	public void doubleTapPlaysAndLeavingStopsTheVideo() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
		ActivityController<WeikeActivity> controller = Robolectric.buildActivity(WeikeActivity.class, new Intent().putExtra("url", URL)).setup();
		WeikeActivity activity = controller.get();
		Field f = WeikeActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		MediaPlayer media = ((Player) f.get(activity)).mediaPlayer;
		long t = SystemClock.uptimeMillis();
		// Two taps at the same point, 100 ms apart, each a down followed by an up 50 ms later,
		// form a double tap for the activity's onTouchEvent.
		for (long at : new long[] { t, t + 100 }) {
			activity.onTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
			activity.onTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(media.isPlaying());

		// Pausing and then stopping should release the player, which puts it in state END, and
		// finish the activity.
		controller.pause().stop();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingBeforePlayingEndsTheHideTimer() throws Exception {
		ActivityController<WeikeActivity> controller = Robolectric.buildActivity(WeikeActivity.class, new Intent().putExtra("url", URL)).setup();
		// The timer is fetched before the lifecycle ends. After destroy, Timer.schedule throws
		// IllegalStateException if the timer has been cancelled, which is how the check below
		// detects it.
		Timer timer = controller.get().timer;
		controller.pause().stop().destroy();
		try {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000);
			// Reached only if scheduling succeeded, which means the timer was not cancelled.
			fail("the timer still runs after the screen is gone");
		} catch (IllegalStateException cancelled) {
		}
	}
}

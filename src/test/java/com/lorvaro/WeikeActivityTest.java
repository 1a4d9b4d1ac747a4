package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.dravoRix.R;
import com.lorvaro.wedgit.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WeikeActivityTest {

	private static final String URL = "http://www.site.example/weike/MATH/18c5b7b538287a0b.mp4";

	@Test
	public void centrePlayStartsTheVideoAndTheBarButtonThenPauses() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
		WeikeActivity activity = Robolectric.buildActivity(WeikeActivity.class, new Intent().putExtra("url", URL)).setup().get();
		Field f = WeikeActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		MediaPlayer media = ((Player) f.get(activity)).mediaPlayer;

		activity.findViewById(R.id.center_Play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(media.isPlaying());
		assertEquals(DataSource.toDataSource(URL), shadowOf(media).getDataSource());
		assertEquals(View.GONE, activity.findViewById(R.id.center_down).getVisibility());

		activity.findViewById(R.id.btnPlayUrl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(media.isPlaying());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(media).getState());
		activity.findViewById(R.id.btnPlayUrl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(media.isPlaying());
	}
}

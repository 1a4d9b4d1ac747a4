/*
 * Plays a video URL through MediaPlayer onto a SurfaceView. The SurfaceHolder callbacks track the
 * current surface so playUrl can attach it when one exists. onPrepared starts playback and the
 * follow runnable, which reposts itself every second to move the SeekBar. Buffering updates set
 * its secondary progress. stop() ends the loop and releases the player, so it must be the last
 * call on this object.
 */
package com.lorvaro.wedgit;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

/**
 * Streams a micro-lesson video with a MediaPlayer onto the SurfaceView. While it plays, the
 * SeekBar follows the position once a second; its secondary progress shows how much is buffered.
 */
public class Player implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener {

	public MediaPlayer mediaPlayer;
	private final SeekBar skbProgress;
	private SurfaceHolder surface;
	private final Handler handler = new Handler();
	private final Runnable follow = new Runnable() {
		@Override
		public void run() {
			int duration = mediaPlayer.getDuration();
			// The bar moves only while playing and not while the user presses it, so a drag is not
			// overwritten; the loop keeps reposting while paused.
			if (mediaPlayer.isPlaying() && duration > 0 && !skbProgress.isPressed()) {
				// Scales the position to the bar, e.g. max 100 at 30000 of 120000 ms gives 25; the
				// long cast keeps max times position from overflowing.
				skbProgress.setProgress((int) ((long) skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration));
			}
			handler.postDelayed(this, 1000);
		}
	};

	public Player(SurfaceView surfaceView, SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
	}

	/** Loads the video from the start; it plays as soon as it is ready. */
	public void playUrl(String url) {
		try {
			// Resets first so a player that already had a source can take a new one.
			mediaPlayer.reset();
			if (surface != null) {
				mediaPlayer.setDisplay(surface);
			}
			mediaPlayer.setDataSource(url);
			// Returns at once; playback begins in onPrepared.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		handler.removeCallbacks(follow);
		mediaPlayer.stop();
		mediaPlayer.release();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		// Removes any pending run first, so preparing again does not start a second loop.
		handler.removeCallbacks(follow);
		handler.post(follow);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Maps percent to the bar's scale, e.g. max 1000 at 40% gives 400.
		skbProgress.setSecondaryProgress(skbProgress.getMax() * percent / 100);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surface = holder;
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so a later playUrl does not attach a destroyed surface.
		surface = null;
	}
}

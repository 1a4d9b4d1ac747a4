/*
 * Landscape video player for a URL passed in as an extra. A Player object wraps the SurfaceView
 * and SeekBar. btnPlayUrl, center_Play and a double tap all drive the same play/pause toggle
 * through the shared flags btn_type, pro and pause. Touching the screen toggles the controls. A
 * Timer posts a message to the main-thread Handler every ten seconds to hide them again. The seek
 * bar's changes are converted to milliseconds and applied on release. Once playback has been
 * started, stopping the activity stops the player and closes the screen.
 */
package com.lorvaro;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lorvaro.wedgit.Player;
import com.dravoRix.R;

import java.util.Timer;
import java.util.TimerTask;

public class WeikeActivity extends Activity {
	private SurfaceView surfaceView;
	private SeekBar skbProgress;
	private Button btnPlayUrl;
	private Button center_Play;
	private Player player;
	LinearLayout center_down;//整个按钮body
	LinearLayout bottom_color;//按钮底部颜色区
	/**
	 * Visibility state for the controls, flipped on every ACTION_DOWN in onTouchEvent.
	 */
	boolean isShow=false;
	Timer timer;
	private int pause=1;//1、未播放，2、已播放
	/**
	 * true means the next toggle starts or resumes playback; false means it pauses.
	 */
	private boolean btn_type=true;
	private static final int MSG_HIDE_CONTROLS = 0;
	private static final int MSG_SHOW_TOAST = 1;
	Handler handler;
	String url="";
	/**
	 * Last seek position in milliseconds from the seek bar. While it is 0, starting playback loads
	 * the URL from scratch with playUrl; otherwise play() resumes the prepared player.
	 */
	private int pro=0;
	/**
	 * Timer tasks run on the Timer's own thread, so the task only posts MSG_HIDE_CONTROLS and lets
	 * the Handler touch the views on the main thread.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = MSG_HIDE_CONTROLS;
			handler.sendMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weike);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
		// The handler must exist before timer.schedule below, because the task dereferences it on
		// its first run.
		handler = new Handler() { 
			@Override
			public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_CONTROLS:
				btnPlayUrl.setVisibility(android.view.View.GONE);
				skbProgress.setVisibility(android.view.View.GONE);
				break;
			case MSG_SHOW_TOAST:
				Toast.makeText(WeikeActivity.this, msg.obj + "", 2000).show();
				break;
			default:
				break;
			}
		}
		};
		timer = new Timer();
		// The first hide happens 10000 ms after creation and then repeats every 10000 ms,
		// regardless of recent touches.
		timer.schedule(task, 10000, 10000); 
	}
	
	
	public void init() {
		Toast.makeText(this, "点击播放,视频加载可能需要几秒钟...", 2000).show();
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1);
		//上一个页面传递过来的视频地址
		url=getIntent().getStringExtra("url");
		// 实例BUTTON对象	
		btnPlayUrl = (Button) this.findViewById(R.id.btnPlayUrl);
		btnPlayUrl.setOnClickListener(new ClickEvent());
		center_down=(LinearLayout)findViewById(R.id.center_down);
		bottom_color=(LinearLayout)findViewById(R.id.bottom_color);
		// Alpha 100 out of 255 makes the control strip's background partly transparent.
		bottom_color.getBackground().setAlpha(100);
		center_Play=(Button)findViewById(R.id.center_Play);
		center_Play.setOnClickListener(new ClickEvent());
		skbProgress = (SeekBar) this.findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		// Player receives the surface to draw on and the seek bar, presumably to reflect progress;
		// its internal mediaPlayer is also used directly by SeekBarChangeEvent.
		player = new Player(surfaceView, skbProgress);
		
	}

	private GestureDetector gd;

	/**
	 * The double-tap toggle mirrors the btnPlayUrl branch of ClickEvent, and on start it also
	 * hides the seek bar and the button.
	 */
	GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					if(btn_type){
						if(WeikeActivity.this.pro==0){
							player.playUrl(url);
						}else{
							player.play();
						}
						center_down.setVisibility(android.view.View.GONE);
						btnPlayUrl.setBackgroundDrawable(getResources().getDrawable(R.drawable.stoper));
						skbProgress.setVisibility(android.view.View.GONE);
						btnPlayUrl.setVisibility(android.view.View.GONE);
					}else{
						player.pause();
						btnPlayUrl.setBackgroundDrawable(getResources().getDrawable(R.drawable.player));
						center_down.setVisibility(android.view.View.GONE);
					}
					btn_type=btn_type?false:true;
					// pause = 2 marks playback as started, which is what makes onStop release the
					// player and finish the activity.
					pause=2;
					return super.onDoubleTap(e);
				}

				@Override
				public void onLongPress(MotionEvent e) {
				}
			});


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		if(action==MotionEvent.ACTION_DOWN){
			//每次按下切换控件的显示与隐藏
			isShow=isShow?false:true;
			if(isShow){
				btnPlayUrl.setVisibility(android.view.View.VISIBLE);
				skbProgress.setVisibility(android.view.View.VISIBLE);
			}else{
				skbProgress.setVisibility(android.view.View.GONE);
				btnPlayUrl.setVisibility(android.view.View.GONE);
			}
		}
		// Every event is also fed to the gesture detector, so double taps are recognised alongside
		// the show/hide toggle.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Only once playback has been started (pause == 2) is the player stopped and the activity
		// finished; before that, the screen survives going to the background.
		if (pause==2) {
			player.stop();
			timer.cancel();
			WeikeActivity.this.finish();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled here as well, because onStop cancels it only when playback was
		// started; a repeat cancel has no further effect.
		timer.cancel();
		super.onDestroy();
	}

	
	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (view == btnPlayUrl) {
				if(btn_type){
					if(WeikeActivity.this.pro==0){
						player.playUrl(url);
					}else{
						player.play();
					}
					center_down.setVisibility(android.view.View.GONE);
					btnPlayUrl.setBackgroundDrawable(getResources().getDrawable(R.drawable.stoper));
				}else{
					player.pause();
					btnPlayUrl.setBackgroundDrawable(getResources().getDrawable(R.drawable.player));
					center_down.setVisibility(android.view.View.GONE);
				}
				btn_type=btn_type?false:true;
				pause=2;
			}else if(view==center_Play){
				
				// center_Play always leaves playback running. It loads the URL on first use (pause
				// == 1) and otherwise resumes, then forces btn_type to false so the next
				// btnPlayUrl tap pauses.
				if(pause==1){
					player.playUrl(url);
				}else{
					player.play();
				}
				center_down.setVisibility(android.view.View.GONE);
				btnPlayUrl.setBackgroundDrawable(getResources().getDrawable(R.drawable.stoper));
				btn_type=false;
				pause=2;
			}
		}
	}

	
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Maps the bar position onto the media duration. For example, progress 50 of max 100
			// on a 200000 ms video gives 100000 ms, which also becomes pro so that the next start
			// resumes instead of reloading.
			this.progress = progress * player.mediaPlayer.getDuration() / seekBar.getMax();
			WeikeActivity.this.pro=this.progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek is applied only when the finger lifts, using the last value computed in
			// onProgressChanged.
			player.mediaPlayer.seekTo(progress);
		}
	}
}

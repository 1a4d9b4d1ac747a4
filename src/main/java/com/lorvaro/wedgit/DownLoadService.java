/*
 * Downloads the file at the URL given in the start intent on a background thread, writing it to
 * external storage as fileName.tmp. The thread reports start, progress, completion or failure to a
 * Handler, which updates one notification under a fixed ID. On completion the handler renames the
 * file under SystemConfig.SD_PATH from .tmp to .apk, stops the service, clears
 * SystemConfig.START_UPDATE and opens the package installer. The handler relies on the started
 * message creating mNotification before any other message arrives.
 */
package com.lorvaro.wedgit;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.lorvaro.HallActivity;
import com.lorvaro.config.SystemConfig;
import com.dravoRix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载Service
 * 
 */
@SuppressLint("HandlerLeak")
public class DownLoadService extends Service {
	private String TAG = "DownLoadService";
	RemoteViews mRemoteView = null;
	/** ServiceID */
	public int startID = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Cached here because both the handler and setUpNotification post through it.
		myNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any exception while reading the extras or starting the thread stops this start request;
		// the thread itself reports its own failures through the handler.
		try {
			fileName = intent.getStringExtra("filename");
			down = new DownLoad();
			down.setUrl(intent.getStringExtra("url"));
			down.start();
			startID = startId;
		} catch (Exception e) {
			this.stopSelf(startId);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public final static int MSG_DOWNLOAD_FAILED = 0;
	public final static int MSG_DOWNLOAD_DONE = 1;
	public final static int MSG_PROGRESS = 2;
	public final static int MSG_DOWNLOAD_STARTED = 3;
	public final static int num4 = 4;
	public final static int num5 = 5;
	private NotificationManager myNotiManager;
	String fileName;
	Notification myNoti;
	// 当前的notification用于和任务绑定

	Notification mNotification;
	private final static int NOTIFY_ID = 0;
	int updateProgress = 0;
	private DownLoad down;
	/**
	 * Created when the service is constructed, so its messages run on that thread, and
	 * notification updates and the rename happen there rather than on the download thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				// arg1 is the percentage; the progress bar max is 100, so a value of 40 fills 40
				// of 100.
				int press = msg.arg1;
				RemoteViews contentview = mNotification.contentView;
				contentview.setTextViewText(R.id.baifenbi, "    " + press + "%");
				contentview.setProgressBar(R.id.progressbar, 100, press, false);
				myNotiManager.notify(NOTIFY_ID, mNotification);

				break;
			case MSG_DOWNLOAD_STARTED:

				setUpNotification();

				break;
			case MSG_DOWNLOAD_DONE:

				File file = new File(SystemConfig.SD_PATH + "/" + fileName
						+ ".tmp");

				file.renameTo(new File(SystemConfig.SD_PATH + "/" + fileName
						+ ".apk"));

				mNotification.icon = R.drawable.application;

				mNotification.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动消失
				mNotification.contentView = null;
				// 点击的时候启动
				Intent intent = new Intent(DownLoadService.this,
						HallActivity.class);
				PendingIntent p = PendingIntent.getActivity(
						DownLoadService.this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mNotification.setLatestEventInfo(DownLoadService.this, "下载完成",
						"文件已下载完毕", p);
				myNotiManager.notify(NOTIFY_ID, mNotification);
				DownLoadService.this.stopSelf(startID);
				myNotiManager.cancel(NOTIFY_ID);
				SystemConfig.START_UPDATE = false;
				installApk();
				break;
			case MSG_DOWNLOAD_FAILED:
				// On failure the notification is left posted; tapping it opens HallActivity and
				// clears it.
				mNotification.icon = R.drawable.application;

				mNotification.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动消失
				mNotification.contentView = null;

				// 点击的时候启动
				Intent intent1 = new Intent(DownLoadService.this,
						HallActivity.class);
				PendingIntent p1 = PendingIntent.getActivity(
						DownLoadService.this, 0, intent1,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mNotification.setLatestEventInfo(DownLoadService.this, "下载失败",
						"文件未下载完毕", p1);
				DownLoadService.this.stopSelf(startID);
				myNotiManager.notify(NOTIFY_ID, mNotification);
				SystemConfig.START_UPDATE = false;
				break;
			}
		};
	};

	/**
	 * 下载内部类
	 * 
	 */
	public class DownLoad extends Thread {
		/**
		 * Runs the HTTP GET on its own thread; setUrl must be called before start().
		 */
		String url;

		/**
		 * The next percentage step to report; it advances by 2 each time progress is sent.
		 */
		private int sentPercent = 0;
		Message msg = null;

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			msg = new Message();
			msg.what = MSG_DOWNLOAD_STARTED;
			// Sent before any network work so the handler builds mNotification before progress or
			// failure messages need it.
			handler.sendMessage(msg);
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			HttpResponse response;
			FileOutputStream fileOutputStream = null;
			try {
				response = client.execute(get);
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength(); // 获取文件大小
				InputStream is = entity.getContent();

				if (is != null) {
					File file = new File(
							Environment.getExternalStorageDirectory(),
							fileName + ".tmp");
					fileOutputStream = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int ch = -1;
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
						updateProgress += ch;
						// Example: with length 10000, after the first 1024 bytes nowPercent is 10,
						// so progress is sent with arg1 0 and sentPercent becomes 2. After 2048
						// bytes nowPercent is 20, so 2 is sent and the step becomes 4. The
						// reported value can therefore lag behind the real one. If length is -1,
						// nowPercent is negative and nothing is sent inside the loop.
						int nowPercent = (int) ((float) updateProgress / length * 100);

						if (sentPercent <= nowPercent) {
							// Reaching 100% sends the done message from inside the loop, before
							// the stream is flushed and closed below.
							if (nowPercent == 100) {
								msg = new Message();
								msg.what = MSG_DOWNLOAD_DONE;
								msg.arg1 = sentPercent;
								handler.sendMessage(msg);
								Log.d(TAG, "------" + sentPercent);
							} else {

								msg = new Message();
								msg.what = MSG_PROGRESS;
								msg.arg1 = sentPercent;
								msg.obj = handler.sendMessage(msg);
								sentPercent += 2;
							}
						}
					}
				}
				if (fileOutputStream != null) {
					fileOutputStream.flush();
					fileOutputStream.close();
				}
				// With no content length from the server, finishing the read is the only sign of
				// completion.
				if (length < 0) { // 服务器未给出文件大小（-1），读完即下载完成
					msg = new Message();
					msg.what = MSG_DOWNLOAD_DONE;
					handler.sendMessage(msg);
				}

			} catch (ClientProtocolException e) {
				// Protocol and I/O errors both end in the failed message. Because the started
				// message was sent first, the handler already has a notification to update.
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_DOWNLOAD_FAILED;
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_DOWNLOAD_FAILED;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Builds the ongoing progress notification, with a custom view showing fileName, and a tap
	 * that opens HallActivity. Every notify in the service uses NOTIFY_ID, so each call replaces
	 * this one.
	 */
	private void setUpNotification() {

		int icon = R.drawable.application;

		CharSequence tickerText = fileName + "——开始下载";

		long when = System.currentTimeMillis();

		mNotification = new Notification(icon, tickerText, when);

		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.remote_view_layout);
		contentView.setTextViewText(R.id.name, fileName);
		mNotification.contentView = contentView;

		Intent intent = new Intent(this, HallActivity.class);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.contentIntent = contentIntent;

		// 发送通知

		myNotiManager.notify(NOTIFY_ID, mNotification);

	}

	private void installApk() {
		File apkfile = new File(SystemConfig.SD_PATH + "/" + fileName + ".apk");

		// If the renamed file is not there, the method returns without doing anything.
		if (!apkfile.exists()) {
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
		// context, not an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");

		startActivity(i);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}

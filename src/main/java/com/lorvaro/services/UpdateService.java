/*
 * Downloads the file named by the "url" extra into the external storage root, on one thread per
 * start, with progress in a custom notification keyed by startId. Each thread posts messages to
 * the handler, carrying a code in what, the percent in arg1 and itself in obj. The handler then
 * updates the notification. On success it cancels the notification and opens the package installer
 * on the file. On failure it labels the notification and makes it clearable. Both outcomes call
 * stopSelf(startId), which stops the service only when that id is the most recent start.
 */
package com.lorvaro.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.dravoRix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载工具软件（如 wps office）的Service：extras "url"（安装包地址）、"appname"、"applogo"
 * （图标资源）。下载到SD卡，进度显示在通知栏（layout update），下载完毕后打开安装界面。
 * Built like com.lorvaro.wedgit.DownLoadService; each start gets its own notification.
 */
@SuppressLint("HandlerLeak")
public class UpdateService extends Service {
	private final static int MSG_PROGRESS = 0;
	private final static int MSG_DONE = 1;
	private final static int MSG_FAILED = 2;
	private NotificationManager myNotiManager;

	/**
	 * Created with the service on the main thread, so handleMessage runs there and can update
	 * notifications and start activities.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DownLoad down = (DownLoad) msg.obj;
			switch (msg.what) {
			case MSG_PROGRESS:
				down.notification.contentView.setProgressBar(R.update_id.pbDownload, 100, msg.arg1, false);
				down.notification.contentView.setTextViewText(R.update_id.tvProcess, msg.arg1 + "%");
				// Notifying again with the same id replaces the notification in place.
				myNotiManager.notify(down.startId, down.notification);
				break;
			case MSG_DONE:
				myNotiManager.cancel(down.startId);
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Starting an activity from a service context requires a new task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.fromFile(down.file), "application/vnd.android.package-archive");
				startActivity(i);
				stopSelf(down.startId);
				break;
			case MSG_FAILED:
				down.notification.contentView.setTextViewText(R.update_id.tvProcess, "下载失败");
				// Replaces the ongoing flag so the user can clear the failure notice.
				down.notification.flags = Notification.FLAG_AUTO_CANCEL;
				myNotiManager.notify(down.startId, down.notification);
				stopSelf(down.startId);
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		myNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent.getStringExtra("url");
		int logo = intent.getIntExtra("applogo", R.drawable.application);
		DownLoad down = new DownLoad();
		down.url = url;
		down.startId = startId;
		// The file name is the text after the last '/', e.g. ".../wps.apk" gives wps.apk; a URL
		// without '/' gives lastIndexOf -1, so the whole URL is used.
		down.file = new File(Environment.getExternalStorageDirectory(), url.substring(url.lastIndexOf('/') + 1));
		down.notification = new Notification(logo, intent.getStringExtra("appname") + "——开始下载",
				System.currentTimeMillis());
		// Ongoing, so the user cannot swipe it away while downloading.
		down.notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.update);
		contentView.setImageViewResource(R.update_id.ivLogo, logo);
		contentView.setTextViewText(R.update_id.tvProcess, intent.getStringExtra("appname"));
		down.notification.contentView = contentView;
		myNotiManager.notify(startId, down.notification);
		down.start();
		// After being killed, the service is not restarted with a null intent.
		return START_NOT_STICKY;
	}

	/**
	 * 下载线程：写到SD卡，按百分比通知进度
	 */
	class DownLoad extends Thread {
		String url;
		int startId;
		File file;
		Notification notification;

		@Override
		public void run() {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(new HttpGet(url));
				// Any status but 200 falls into the catch and is reported as a failure.
				if (response.getStatusLine().getStatusCode() != 200) {
					throw new Exception("status " + response.getStatusLine().getStatusCode());
				}
				HttpEntity entity = response.getEntity();
				// Is -1 when the server sends no length, so the percent stays 0 until the download
				// is done.
				long length = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				long done = 0;
				int shown = -1;
				int ch;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					done += ch;
					// Long arithmetic keeps done * 100 from overflowing, e.g. 512000 of 2048000
					// bytes gives 25.
					int percent = length > 0 ? (int) (done * 100 / length) : 0;
					// Posts only when the whole percent changes, so at most about 101 progress
					// messages go out.
					if (percent != shown) {
						shown = percent;
						send(MSG_PROGRESS, percent);
					}
				}
				fileOutputStream.close();
				is.close();
				send(MSG_DONE, 100);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, from the request, the file open or a write, ends up here.
				send(MSG_FAILED, 0);
			}
		}

		private void send(int what, int percent) {
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = percent;
			// Carries the thread so the handler can reach its notification, startId and file.
			msg.obj = this;
			handler.sendMessage(msg);
		}
	}
}

/*
 * Takes a photo with the system camera and hands it to DrawImageActivity for marking. onCreate
 * reads the type extra, keeps the screen on, loads the current user and records the screen size in
 * static fields. It then posts startCamera. startCamera has the camera write to a fixed file on
 * external storage. onActivityResult rebuilds that path and passes it, with type, to
 * DrawImageActivity; any result other than RESULT_OK finishes this activity.
 */
package com.lorvaro.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.camera.snap.DrawImageActivity;
import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.dravoRix.R;

import java.io.File;

@SuppressLint("NewApi")
public class MyCamerasActivity extends Activity {
	/**
	 * Request code matched in onActivityResult; the editor is started with 50, which that method
	 * has no case for.
	 */
	public static final int GET_IMAGE_VIA_CAMERA = 2;
	public Button btn_clearPath;
	public Button btn_drawPath;

	public Button btn_select;
	public Button btn_send;
	public Button btn_over;
	SurfaceView surfaceView;
	Bitmap tempImage;
	public String localTempImgDir = "fdw/"; // 本地存放拍照原图的文件目录
	public String localTempImgFileName = "fdwTemp.jpg"; // 本地存放拍照原图的文件名称

	Handler handler = new Handler();
	/**
	 * Static, so other classes read the size recorded by the last onCreate.
	 */
	public static float widthOfScreen;
	public static float heightOfScreen;

	User user;
	UserConfig save;
	String type;

	CustomAlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycamera);
		type = getIntent().getStringExtra("type");
		ExitApplication.getInstance().addActivity(this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 设置常亮
		
		// 获取全局的用户信息
		save = new UserConfig(this);
		user = save.getCurrentUser();

		WindowManager wm = this.getWindowManager();
		widthOfScreen = wm.getDefaultDisplay().getWidth();
		heightOfScreen = wm.getDefaultDisplay().getHeight();

		// Posting defers the camera launch until the main thread's queue reaches it, after
		// onCreate has finished.
		handler.post(new Runnable() {

			@Override
			public void run() {
				startCamera();
				Toast.makeText(MyCamerasActivity.this, "请横屏拍摄！", 2000).show();
			}

		});

	}

	public void startCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				// 设定拍照文件保存的路径和文件名
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/" + localTempImgDir + "/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// 调用系统相机
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE); // "android.media.action.IMAGE_CAPTURE"
				// the camera default handled by the com.android.camera, avoid
				// the chooser.
				Intent intent_camera = getPackageManager()
						.getLaunchIntentForPackage("com.android.camera");
				// When a package named com.android.camera has a launch intent, the capture goes
				// straight to it without a chooser; otherwise any camera app may answer.
				if (intent_camera != null) {
					intent.setPackage("com.android.camera");
				}
				File f = new File(dir, localTempImgFileName);
				Uri u = Uri.fromFile(f);
				// 指定图片输出地址
				intent.putExtra("orientation", 0);
				// The camera writes the full picture to this file; onActivityResult rebuilds the
				// same path, so the two must stay alike.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				// 调用startActivityForResult方法，启动Activity组件，并设定Activity组件关闭后的回调标识
				startActivityForResult(intent, GET_IMAGE_VIA_CAMERA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 系统相机返回的图片结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or a non-OK editor result closes this screen. An OK editor result
		// falls to the default case and leaves it open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GET_IMAGE_VIA_CAMERA:
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/" + localTempImgDir + "/" + localTempImgFileName);
				Intent intent = new Intent(MyCamerasActivity.this,
						DrawImageActivity.class);
				intent.putExtra("imagepath", f.toString());
				intent.putExtra("type", type);

				startActivityForResult(intent, 50);
				break;
			default:
				break;
			}
		} else {

			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

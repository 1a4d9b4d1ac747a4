package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.camera.snap.DrawImageActivity;
import com.dravoRix.R;
import com.lorvaro.Util.ExitApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The in-app camera: a preview of the back camera and a shutter button. The photo is written where
 * the system camera's is (fdw/fdwTemp.jpg) and handed, with the caller's "type", to
 * DrawImageActivity for marking. For a new photo only ("onlyCapture") this screen closes when that
 * one does, so the caller hears the result; for a search it stays under the results, whose retake
 * (OcrResultActivity.check_openCamera in this camera mode) just closes them and lands here again.
 */
public class LftCamera extends Activity implements SurfaceHolder.Callback {

	private static final int REQUEST_DRAW = 50;

	private Camera camera;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_camera);
		ExitApplication.getInstance().addActivity(this);
		SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
		preview.getHolder().addCallback(this);
		findViewById(R.id.shutter_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				takePicture();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			if (holder != null) {
				startPreview();
			}
		} catch (RuntimeException e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			startPreview();
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Toast.makeText(this, "相机预览失败", Toast.LENGTH_LONG).show();
		}
	}

	void takePicture() {
		if (camera == null) {
			return;
		}
		camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera c) {
				File file = new File(Environment.getExternalStorageDirectory() + "/fdw/fdwTemp.jpg");
				file.getParentFile().mkdirs();
				try {
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					Toast.makeText(LftCamera.this, "照片保存失败", Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(LftCamera.this, DrawImageActivity.class);
				intent.putExtra("imagepath", file.toString());
				intent.putExtra("type", getIntent().getStringExtra("type"));
				startActivityForResult(intent, REQUEST_DRAW);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DRAW && !"captureAndOcr".equals(getIntent().getStringExtra("type"))) {
			finish();
		}
	}
}

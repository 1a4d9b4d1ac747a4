/*
 * Shows the photo named by the "imagepath" extra in a DrawImageView, and the rotate, confirm and
 * cancel buttons all go to onClick. Confirm needs the view to report a marked question. It then
 * takes the view's save() bitmap and has saveMarked write it as JPEG to MARKED_IMAGE under
 * external storage. After that it opens OcrResultActivity on that path when the type is
 * "captureAndOcr", and finishes in both cases. Every confirmed photo overwrites that same file.
 */
package com.camera.snap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.dravoRix.R;
import com.lorvaro.OcrResultActivity;
import com.lorvaro.Util.ExitApplication;
import com.lorvaro.camera.DrawImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * After a photo is taken the user strokes over the question with a finger, may turn the photo, and
 * confirms. The marked photo is written to one fixed file: for "captureAndOcr" the search
 * (OcrResultActivity) opens on it; for "onlyCapture" the screen that asked for the new photo reads
 * it again from there.
 */
public class DrawImageActivity extends Activity implements View.OnClickListener {

	/**
	 * This is appended to the external storage root to give the full path, and saveMarked creates
	 * its missing folders.
	 */
	public static final String MARKED_IMAGE = "/fdw/math/temp/question.jpg";

	private DrawImageView drawImageView;
	/**
	 * This is the bitmap on display. Rotation replaces it with a new bitmap, so the next turn
	 * starts from what the user sees.
	 */
	private Bitmap photo;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_view);
		ExitApplication.getInstance().addActivity(this);
		type = getIntent().getStringExtra("type");
		drawImageView = (DrawImageView) findViewById(R.id.CropImageView);
		findViewById(R.id.Button_crop).setOnClickListener(this);
		findViewById(R.id.Button_rotate).setOnClickListener(this);
		findViewById(R.id.Button_quxiao).setOnClickListener(this);
		// decodeFile gives null when the file is missing or is not an image. The screen then
		// closes before any button can reach a null photo.
		photo = BitmapFactory.decodeFile(getIntent().getStringExtra("imagepath"));
		if (photo == null) {
			Toast.makeText(this, "没有找到照片，请重新拍摄", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		drawImageView.setImageBitmap(photo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button_rotate:
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// Each press turns the current photo 90° clockwise, so a 3000×4000 photo becomes
			// 4000×3000 and four presses bring back the start.
			photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
			drawImageView.getList().clear();
			drawImageView.setImageBitmap(photo);
			break;
		case R.id.Button_crop:
			// Until the view reports a marked question, confirm only shows a hint and saves
			// nothing.
			if (!drawImageView.isSelectQuestion()) {
				Toast.makeText(this, "请用手指在题目上划线标出要搜索的题目", Toast.LENGTH_LONG).show();
				break;
			}
			try {
				String path = saveMarked(drawImageView.save());
				if ("captureAndOcr".equals(type)) {
					Intent intent = new Intent(this, OcrResultActivity.class);
					intent.putExtra("imagePath", path);
					startActivity(intent);
				}
				// The screen closes for both types. On a save failure it stays open, so the user
				// can confirm again.
				finish();
			} catch (IOException e) {
				Toast.makeText(this, "照片保存失败", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.Button_quxiao:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Compresses at JPEG quality 90 into the fixed file, replacing any earlier one, and returns
	 * its full path. A failure to open or write reaches the caller as an IOException, and the
	 * stream is still closed.
	 */
	private String saveMarked(Bitmap marked) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory() + MARKED_IMAGE);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			marked.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file.getPath();
	}
}

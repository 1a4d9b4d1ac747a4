package com.lorvaro;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.dravoRix.R;

/**
 * This is a Dialog despite its name. It shows one bitmap in a zoomable MyImageView under the title "答案预览".
 */
public class ImageViewActivity extends Dialog {
	Bitmap bitmap;
	MyImageView touchimage;

	public ImageViewActivity(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle("答案预览");
		touchimage = new MyImageView(getContext(), 800, 480);
		touchimage.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
		setContentView(R.layout.imageviewlayout);
		RelativeLayout mainlay = (RelativeLayout) findViewById(R.id.mainlay);
		mainlay.addView(touchimage);
		if (bitmap != null) {
			touchimage.setImageBitmap(bitmap);
		}
	}

	/**
	 * A null bitmap is ignored and the current image stays. Before onCreate runs, touchimage is
	 * null; the resulting exception is caught, and the bitmap is kept in the field for onCreate.
	 */
	public void setBitmap(Bitmap bitmap) {
		try {
			if (bitmap != null) {
				this.bitmap = bitmap;
				touchimage.setImageBitmap(this.bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

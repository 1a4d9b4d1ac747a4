/*
 * One matrix holds the image's whole transform. fit() resets it to centre the image inside the
 * view whenever the bitmap or the view size changes. Pinches scale it about the fingers' focus,
 * and one-finger moves translate it. Each change is applied with setImageMatrix, which takes
 * effect because the scale type is MATRIX.
 */
package com.lorvaro.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted into the view, which two fingers zoom and one finger moves.
 */
public class TouchImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaler;
	/**
	 * This is the last touch point, and each move shifts the image by its distance from it.
	 */
	private float lastX, lastY;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		// Any zoom or pan is dropped when a new bitmap arrives.
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		// The size is 0 before layout, so fitting waits for onSizeChanged.
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// CENTER scales uniformly to fit inside the view and centres the result. A 1000×500 image
		// in a 500×500 view becomes 500×250, with 125 px above and below.
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaler.onTouchEvent(event);
		// Moves do not pan while a pinch is in progress.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaler.isInProgress()) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		// The point is updated on every event, including the first touch, so the first move
		// measures from where the finger came down.
		lastX = event.getX();
		lastY = event.getY();
		// Returning true claims the gesture, so the later move events keep arriving.
		return true;
	}
}

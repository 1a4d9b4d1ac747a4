/*
 * Checks ImageViewActivity, which is built on an activity, opened with show(), and shows a bitmap
 * in a MyImageView that is the first child of mainlay. One test sets a bitmap after opening and
 * then sets null; it expects the first bitmap to stay and the title to be "答案预览". The other test
 * sets the bitmap before show() and expects it to appear once opened, so setBitmap must work in
 * either order.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.dravoRix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest {

	@Test
	public void answerPreviewShowsTheBitmapAndKeepsItForNull() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageViewActivity preview = new ImageViewActivity(activity);
		preview.show();
		// assertSame below requires this exact 60 by 40 instance to reach the drawable, not a copy
		// of it.
		Bitmap answer = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		preview.setBitmap(answer);
		// Passing null must leave the bitmap already shown in place.
		preview.setBitmap(null);

		assertEquals("答案预览", shadowOf(preview).getTitle().toString());
		RelativeLayout mainlay = (RelativeLayout) preview.findViewById(R.id.mainlay);
		MyImageView image = (MyImageView) mainlay.getChildAt(0);
		assertSame(answer, ((BitmapDrawable) image.getDrawable()).getBitmap());
		assertTrue(preview.isShowing());
	}

	@Test
	public void answerPreviewShowsABitmapSetBeforeItOpens() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageViewActivity preview = new ImageViewActivity(activity);
		Bitmap answer = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		preview.setBitmap(answer);
		preview.show();

		MyImageView image = (MyImageView) ((RelativeLayout) preview.findViewById(R.id.mainlay)).getChildAt(0);
		assertSame(answer, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}
}

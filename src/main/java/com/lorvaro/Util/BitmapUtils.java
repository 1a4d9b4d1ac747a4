/*
 * comp scales the bitmap down, never up, until its long side fits 800 and its short side fits 480.
 * It then encodes the result as JPEG at falling quality until the bytes fit 100 KB or quality
 * reaches 10. It returns a bitmap decoded from those bytes.
 */
package com.lorvaro.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Shrinks a photo before it is uploaded: at most 800×480 pixels (either way round), then JPEG
 * quality lowered until it is under 100 KB.
 */
public class BitmapUtils {

	private static final int MAX_LONG_SIDE = 800;
	private static final int MAX_SHORT_SIDE = 480;
	private static final int MAX_BYTES = 100 * 1024;

	public static Bitmap comp(Bitmap image) {
		int longSide = Math.max(image.getWidth(), image.getHeight());
		int shortSide = Math.min(image.getWidth(), image.getHeight());
		// The tighter of the two ratios wins. For 1600×1200, min(0.5, 0.4) is 0.4, which gives
		// 640×480.
		float scale = Math.min(1f, Math.min(MAX_LONG_SIDE / (float) longSide, MAX_SHORT_SIDE / (float) shortSide));
		Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
				Math.max(1, Math.round(image.getHeight() * scale)), true) : image;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps 90, 80 … 10. At 10 the loop stops even if the bytes are still over the
		// limit.
		while (out.size() > MAX_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
	}
}

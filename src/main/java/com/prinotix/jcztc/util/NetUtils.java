/*
 * Fetches an image stream through NetServices and decodes it into a Bitmap, closing the stream
 * afterwards; a null stream or any exception yields null.
 */
package com.prinotix.jcztc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvaro.net.NetServices;

import java.io.InputStream;

public class NetUtils {

	/**
	 * 下载图片（书的封面）；失败时返回null
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		try {
			InputStream is = NetServices.getImageStream(url);
			if (is != null) {
				try {
					return BitmapFactory.decodeStream(is);
				} finally {
					// Closes the stream even when decoding throws.
					is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

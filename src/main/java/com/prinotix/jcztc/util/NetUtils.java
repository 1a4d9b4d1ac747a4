package com.prinotix.jcztc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {

	/**
	 * 下载图片（书的封面）；失败时返回null
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream is = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				return bitmap;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

package com.lorvaro.Util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base64 codec with the bitmap helpers the screens use.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/** Decodes Base64 text; line breaks and other white space in it are skipped. */
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s.replaceAll("\\s", ""), android.util.Base64.DEFAULT);
	}

	/** JPEG-compresses the bitmap and returns its Base64 text. */
	public static String bitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		return encodeBytes(bos.toByteArray());
	}

	/** Writes the decoded image to dir/name.png and returns that file. */
	public static File StringToImage(String base64, String dir, String name) throws IOException {
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(decode(base64));
		} finally {
			out.close();
		}
		return file;
	}
}

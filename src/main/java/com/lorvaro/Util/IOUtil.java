package com.lorvaro.Util;

import android.content.Context;

import com.lorvaro.net.NetServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: make folders, check file names, read a stream as text, write text to a file.
 */
public class IOUtil {

	public static void makDir(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** A name is valid when it is not empty and holds none of \ / : * ? " < > |. */
	public static boolean isValidFileName(String name) {
		if (name == null || name.length() == 0 || name.length() > 255) {
			return false;
		}
		return !name.matches(".*[\\\\/:*?\"<>|].*");
	}

	public static String read(InputStream in) throws Exception {
		return new String(NetServices.readStream(in), "UTF-8");
	}

	public static void SavedToText(Context ctx, String text, String filePath) throws IOException {
		File file = new File(filePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}

/*
 * Converts between Bitmaps and Base64 text: encoding compresses to JPEG at quality 100, and
 * decoding feeds the decoded bytes to BitmapFactory.
 */
package com.prinotix.jcztc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvaro.Util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
	/**
	 * 压缩Bitmap并转化为string
	 * @param mBitmap 待转化为string的Bitmap
	 * @return string
	 */
	public static String compressBitMapToString(Bitmap mBitmap){
		// Stays null when compression or encoding throws, for example on a null bitmap.
		String photoStr = null;
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			
			bos.flush();
			byte[] picBytes = bos.toByteArray();
			photoStr = Base64.encodeBytes(picBytes);
		}catch(Exception e){
			e.printStackTrace();
		}
		return photoStr;
	}
	
	/**
	 * string转化为图片
	 * @param bitmapString
	 * @return
	 */
	public static Bitmap getBitMapFromString(String bitmapString){
		byte[] in = Base64.decode(bitmapString);
		// Convert back to Bitmap
        Bitmap bitmap = BitmapFactory.decodeByteArray(in, 0, in.length);
		// BitmapFactory gives null when the bytes are not a decodable image.
		return bitmap;
	}
}

/*
 * Builds a hex string from a text by joining its CRC32 checksum, its 16-bit character sum and the
 * code of its last character.
 */
package com.lorvaro.Util;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class StringCRCTransform {
	private static CRC32 crc=new CRC32();
	public static  String CRCTransformToHex(String str){
		String result=null;
		try {
			// The shared checksum is reset first so earlier calls do not carry into this result;
			// the byte 36 always precedes the text.
			crc.reset();
			crc.update(36);
			crc.update(str.getBytes("UTF-8"));
			result=Long.toHexString(crc.getValue());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	public static char charSum(String str){
		char re=0;
		for(char ch:str.toCharArray()){
			// Char addition wraps modulo 65536; for "ab" the sum is 97+98=195, hex c3.
			re+=ch;
		}
		return re;
	}
	public static String charSumToHex(String str){
		return Integer.toHexString(charSum(str));
	}
	public static String getLastcharToHex(String str){
		return Integer.toHexString((int) str.charAt(str.length()-1));
	}	
	public static String getCRCfilename(String str){
		String re=String.format("%s%s%s",CRCTransformToHex(str),charSumToHex(str),getLastcharToHex(str));
		return re;
	}
}

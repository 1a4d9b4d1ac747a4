package com.lorvaro.Util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text as 32 upper-case hex digits; passwords travel to the server in this form.
 */
public class MD5 {

	public MD5() {
	}

	public String getMD5ofStr(String inbuf) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(inbuf.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

package com.lorvaro.Util;

/**
 * Lower-case hex MD5, used for per-user preference names and the server's bookmark page names.
 */
public class MD5forZhiShiDian {

	public static String md5(String s) {
		return new MD5().getMD5ofStr(s).toLowerCase();
	}
}

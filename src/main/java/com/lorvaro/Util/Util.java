package com.lorvaro.Util;

/**
 * Text helpers for values put into the web site's query strings.
 */
public class Util {

	public Util() {
	}

	/**
	 * Encodes like JavaScript's escape(): letters, digits and @*_+-./ stay, other characters
	 * below 256 become %XX and the rest %uXXXX.
	 */
	public static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() * 3);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "@*_+-./".indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append('%');
				if (c < 16) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(c).toUpperCase());
			} else {
				sb.append("%u");
				String hex = Integer.toHexString(c).toUpperCase();
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}
}

/*
 * Converts a Chinese numeral string to an int in one left-to-right scan. number holds the last
 * digit, section holds the value below 万 built from 十, 百 and 千, and result holds the finished 万
 * and 亿 groups. Other characters are skipped.
 */
package com.lorvaro.sound;

/**
 * Chinese numerals to numbers: 三百零五 → 305, 十二万三千 → 123000, 两千 → 2000.
 */
public class NumberUtils {

	/**
	 * A character's index in this string is its digit value.
	 */
	private static final String DIGITS = "零一二三四五六七八九";

	public static int numberCN2Arab(String chineseNumber) {
		long result = 0;
		long section = 0;
		long number = 0;
		for (char c : chineseNumber.toCharArray()) {
			int digit = c == '两' ? 2 : DIGITS.indexOf(c);
			if (digit >= 0) {
				number = digit;
			} else if (c == '十' || c == '百' || c == '千') {
				// A leading 十 means one ten, so 十二 gives 12.
				if (number == 0 && c == '十') {
					number = 1;
				}
				section += number * (c == '十' ? 10 : c == '百' ? 100 : 1000);
				number = 0;
			} else if (c == '万') {
				// For 十二万三千, 十二 makes 12, 万 moves 120000 to result, and 三千 adds 3000, giving
				// 123000.
				result += (section + number) * 10000;
				section = 0;
				number = 0;
			} else if (c == '亿') {
				result = (result + section + number) * 100000000L;
				section = 0;
				number = 0;
			}
		}
		// Adds the pending section and digit, so in 三百零五 the trailing 五 joins the 300 to give 305.
		return (int) (result + section + number);
	}
}

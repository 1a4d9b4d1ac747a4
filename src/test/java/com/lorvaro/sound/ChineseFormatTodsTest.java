/*
 * Checks ChineseFormatTods.format, which turns spoken Chinese maths phrases into compact notation.
 * Operators, relations and shapes become symbols, spaces and sentence punctuation are dropped, and
 * Chinese numerals become digits.
 */
package com.lorvaro.sound;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChineseFormatTodsTest {

	@Test
	public void spokenMathsBecomesNotation() {
		assertEquals("a^2+b^2=c^2", ChineseFormatTods.format("a的平方 加 b的平方，等于c的平方。"));
		assertEquals("x^12-1", ChineseFormatTods.format("x的十二次方减一"));
		assertEquals("y≥20", ChineseFormatTods.format("y大于等于二十"));
		assertEquals("∠ABC=90度", ChineseFormatTods.format("角ABC等于九十度"));
		assertEquals("△ABC", ChineseFormatTods.format("三角形ABC"));
		assertEquals("□ABCD", ChineseFormatTods.format("平行四边形ABCD"));
		assertEquals("\\sqrt2", ChineseFormatTods.format("根号下二"));
		assertEquals("a″", ChineseFormatTods.format("a两撇"));
	}

	@Test
	public void numeralsWithPlaceValuesAreRead() {
		assertEquals("35÷7≈5", ChineseFormatTods.format("三十五除以七约等于五"));
		assertEquals("320+x", ChineseFormatTods.format("三百二十加x"));
		// Place values combine across 万: 十二 times ten thousand plus 三千 gives 123000.
		assertEquals("123000", ChineseFormatTods.format("十二万三千"));
		// 两 is read as 2 when it comes before a place value.
		assertEquals("2000", ChineseFormatTods.format("两千"));
	}
}

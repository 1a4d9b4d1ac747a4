/*
 * Rewrites spoken-style Chinese math and physics text into symbolic notation. format strips
 * spaces, commas and full stops, then runs a fixed chain of regex passes, each taking the previous
 * pass's string. Numerals become Arabic digits first; then squares, cubes and other powers become
 * letter^n, and spoken operators and relations become symbols or LaTeX commands. Geometry words
 * become △, ⊙, □, ∥, ⊥ and ∠ ahead of their letters, and unit names become abbreviations. Later
 * passes rely on the rewriting done by earlier ones, so the call order in format matters.
 */
package com.lorvaro.sound;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only static members; nothing is kept between calls apart from the fixed sample string.
 */
public class ChineseFormatTods {

	/**
	 * Demo input for main, chaining several unit names with 根号, 方程组 and a letter followed by 撇.
	 */
	static String sample = "根号a b方程组摄氏度摄氏度千瓦时千帕千克每立方米克每立方厘米米每秒千米每小时千瓦a撇";
	/**
	 * Each pass gets the previous one's output. The numeral pass goes first so later patterns can
	 * rely on its forms, such as 2撇 and 3角形, and the unit pass runs last. A null argument fails at
	 * the first replace.
	 */
	public static String format(String orgStr) {
		// Spaces and commas are removed first because later patterns need their parts to be
		// adjacent: "a 加 b" would not match the one-character operands of the operator pass.
		orgStr = orgStr.replace(" ", "");
		orgStr = orgStr.replace(",", "");
		orgStr = orgStr.replace("，", "");
		orgStr = orgStr.replace("。", "");
		orgStr = orgStr.replace(".                                                                                                                                                                                                               ", "");
		
		orgStr = formatMi_chineseNumberOnly(orgStr);		
		orgStr = formatMi_pingfang(orgStr);
		orgStr = formatMi_lifang(orgStr);
		orgStr = formatMi_duocifang(orgStr);
		orgStr = formatMi_yunsuanfu(orgStr);
		orgStr = formatMi_sanjiao( orgStr);
		orgStr = formatMi_zifuchchuan(orgStr);
		return orgStr;
	}

	/**
	 * Replaces spelled unit names with abbreviations, one pattern at a time over the whole string.
	 * 千瓦时 must be handled before 千瓦, or it would come out as kW时. A Chinese numeral directly
	 * before 千 has already been joined with it and converted by the numeral pass, so that 千 is no
	 * longer there to match.
	 */
	public static String formatMi_zifuchchuan(String orgStr) {
		String regex  = "(摄氏度)"  ;
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(orgStr);
		
		// appendReplacement copies the text between matches into sb, and appendTail adds whatever
		// follows the last match; without appendTail the end of the string would be lost.
		StringBuffer sb = new StringBuffer();  
		String afrConvert ;
		while (matcher.find()) {
			// quoteReplacement stops appendReplacement from reading backslashes or dollar signs in
			// the replacement as escapes or group references.
			afrConvert = Matcher.quoteReplacement("℃");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		
		regex  = "(千瓦时)"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);
		sb = new StringBuffer();  
		while (matcher.find()) {
			afrConvert = Matcher.quoteReplacement("kW.h");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		
		regex  = "(千瓦)"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);
		sb = new StringBuffer();  
		while (matcher.find()) {
			afrConvert = Matcher.quoteReplacement("kW");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		
		regex  = "(千帕)"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);
		sb = new StringBuffer();  
		while (matcher.find()) {
			afrConvert = Matcher.quoteReplacement("kPa");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		
		regex  = "(千克每立方米)"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);
		sb = new StringBuffer();  
		while (matcher.find()) {
			afrConvert = Matcher.quoteReplacement("kg/m3");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		
		regex  = "(克每立方厘米)"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);
		sb = new StringBuffer();  
		while (matcher.find()) {
			afrConvert = Matcher.quoteReplacement("g/cm3");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		
		regex  = "(千米每小时)"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);
		sb = new StringBuffer();  
		while (matcher.find()) {
			afrConvert = Matcher.quoteReplacement("km/h");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		
		regex  = "(米每秒)"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);
		sb = new StringBuffer();  
		while (matcher.find()) {
			afrConvert = Matcher.quoteReplacement("m/s");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		return orgStr;
	}
	
	/**
	 * Up to three letters follow a triangle, circle or angle, and up to four follow a
	 * parallelogram, parallel or perpendicular. The letters are kept after the symbol. The numeral
	 * pass has already made 三角形 and 平行四边形 into 3角形 and 平行4边形, so both forms are taken.
	 */
	public static String formatMi_sanjiao(String orgStr) {
		// Only ASCII letters count, and they are copied back unchanged, so "3角形ABC" becomes
		// "△ABC"; a digit or Chinese character right after the word leaves it as it is.
		String regex  = "((三角形|3角形)([A-Za-z]{1,3}))"  ;
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(orgStr);
		
		StringBuffer sb = new StringBuffer();  
		String mid ;
		String afrConvert ;
		while (matcher.find()) {
			mid  = matcher.group(3);  
			afrConvert = Matcher.quoteReplacement("△"+mid);
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		
		regex  = "((圆)([A-Za-z]{1,3}))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);
		sb = new StringBuffer();  
		while (matcher.find()) {
			mid = matcher.group(3);  
			afrConvert = Matcher.quoteReplacement("⊙"+mid);
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		
		regex  = "((平行四边形|平行4边形)([A-Za-z]{1,4}))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);
		sb = new StringBuffer();  
		while (matcher.find()) {
			mid  = matcher.group(3);  
			afrConvert = Matcher.quoteReplacement("□"+mid);
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		
		// Alternation tries 平行 first; in "平行于AB" the 于 is not a letter, so the engine falls back
		// to 平行于 and the result is "∥AB". The 垂直 pattern below works the same way.
		regex  = "((平行|平行于)([A-Za-z]{1,4}))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);
		sb = new StringBuffer();  
		while (matcher.find()) {
			mid  = matcher.group(3);  
			afrConvert = Matcher.quoteReplacement("∥"+mid);
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		
		regex  = "((垂直|垂直于)([A-Za-z]{1,4}))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);
		sb = new StringBuffer();  
		while (matcher.find()) {
			mid  = matcher.group(3);  
			afrConvert = Matcher.quoteReplacement("⊥"+mid);
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		
		
		// 3角形 does not match here, since the 角 in it is followed by 形, not a letter.
		regex  = "((角)([A-Za-z]{1,3}))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);
		sb = new StringBuffer();  
		while (matcher.find()) {
			mid  = matcher.group(3);  
			afrConvert = Matcher.quoteReplacement("∠"+mid);
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb);
		
		orgStr= sb.toString();
		return orgStr;
	}
	
	
	
	
	
	/**
	 * Replaces spoken operators, signs, relations, primes, fractions, absolute values, equation
	 * systems and roots with symbols or LaTeX commands, each in its own pass over the string. The
	 * binary operator passes take exactly one letter or digit on each side and keep both around
	 * the new symbol.
	 */
	public static String formatMi_yunsuanfu(String orgStr) {

		String regex  ;
		// Example: "a加b" becomes "a+b". In "12加3" the match starts at the 2, so the 1 is copied
		// through and the result is "12+3". For 加上, 加 is tried first and fails on 上, and then 加上
		// matches.
		regex  = "(([A-Za-z0-9]{1,1})(加|加上)([A-Za-z0-9]{1,1}))"  ;
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(orgStr);	
		StringBuffer sb = new StringBuffer();  
		String front,after,mid ;
		String afrConvert ;
		while (matcher.find()) {
			front = matcher.group(2);  
			mid = matcher.group(3);  
			after = matcher.group(4);  
			afrConvert = Matcher.quoteReplacement(front+"+"+after);
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();

		
		
		regex  = "(([A-Za-z0-9]{1,1})(减|减去)([A-Za-z0-9]{1,1}))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {	
			front = matcher.group(2);  
			mid = matcher.group(3);  
			after = matcher.group(4);  
			afrConvert = Matcher.quoteReplacement(front+"-"+after);
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		
		regex  = "(([A-Za-z0-9]{1,1})(乘|乘以)([A-Za-z0-9]{1,1}))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {		
			front = matcher.group(2);  
			mid = matcher.group(3);  
			after = matcher.group(4);  
			afrConvert = Matcher.quoteReplacement(front+"*"+after);
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		
		regex  = "(([A-Za-z0-9]{1,1})(除|除以)([A-Za-z0-9]{1,1}))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {		
			front = matcher.group(2);  
			mid = matcher.group(3);  
			after = matcher.group(4);  
			afrConvert = Matcher.quoteReplacement(front+"÷"+after);
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();		
		
		// Must run before the lone 正 and 负 passes: if 负 went first, "正负3" would become "正-3" and
		// this pattern could no longer match.
		regex  = "((加减|正负)([A-Za-z0-9]{1,1}))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {
			front = matcher.group(2);  
			after = matcher.group(3);  
			afrConvert = Matcher.quoteReplacement("±"+after);
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();	
		
		regex  = "((正)([A-Za-z0-9]{1,1}))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {
			front = matcher.group(2);  
			after = matcher.group(3);  
			afrConvert = Matcher.quoteReplacement("+"+after);
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();		
		
		regex  = "((负)([A-Za-z0-9]{1,1}))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {
			front = matcher.group(2);  
			after = matcher.group(3);  
			afrConvert = Matcher.quoteReplacement("-"+after);
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();		
		

		// The ≥ forms must come before the plain 大于 pass. Otherwise 大于等于 would become >等于, and the
		// 等于 pass would then turn it into >=.
		regex  = "((大)(于并且等|于且等|于等)(于))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {
			front = matcher.group(1);  
			afrConvert = Matcher.quoteReplacement("≥");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();	
		
		regex  = "((大于))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {
			afrConvert = Matcher.quoteReplacement(">");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();	
		
		// Same ordering as for ≥: the ≤ forms are taken before 小于 alone.
		regex  = "((小)(于并且等|于且等|于等)(于))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {
			front = matcher.group(1);  
			afrConvert = Matcher.quoteReplacement("≤");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();	
		
		regex  = "((小于))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {
			afrConvert = Matcher.quoteReplacement("<");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();	

		// 约等于 and 不等于 are handled before 等于, which would otherwise leave them as 约= and 不=.
		regex  = "((约等于))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {
			afrConvert = Matcher.quoteReplacement("≈");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();	
		
		regex  = "((不等于))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {
			afrConvert = Matcher.quoteReplacement("≠");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();	
		
		regex  = "((等于))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {
			afrConvert = Matcher.quoteReplacement("=");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();	
		

		// This needs a letter directly before 撇, so "a两撇", which the numeral pass has made "a2撇", is
		// left here for the next pass.
		regex  = "(([A-Za-z]{1,1})(撇))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {
			front = matcher.group(2);  
			after = matcher.group(3);  
			afrConvert = Matcher.quoteReplacement(front+"′");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();	

		// Example: "a2撇" becomes "a″".
		regex  = "(([A-Za-z]{1,1})(两撇|2撇))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {
			front = matcher.group(2);  
			after = matcher.group(3);  
			afrConvert = Matcher.quoteReplacement(front+"″");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();		
		
		regex  = "(分之)"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {		
			// The backslash in \frac survives only because of quoteReplacement; without it
			// appendReplacement would treat the backslash as an escape and drop it. Only 分之 itself
			// is replaced, so the text on either side stays where it was.
			afrConvert = Matcher.quoteReplacement("\\frac");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();	
		
		regex  = "(绝对值)"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {		
			// The text that followed 绝对值 stays after the inserted \left \right pair.
			afrConvert = Matcher.quoteReplacement("\\left \\right ");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();		
		
		regex  = "(方程组)"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {		
			afrConvert = Matcher.quoteReplacement("\\begin{cases} \\end{cases}");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();		
		
		// The 下 forms come first, so "根号下a" loses its 下 as well.
		regex  = "(根号下|跟好下|根号|跟好)"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {		
			afrConvert = Matcher.quoteReplacement("\\sqrt");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();	
		
		regex  = "(根号|跟好|根号下|跟好下)"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(orgStr);	
		sb = new StringBuffer();  
		while (matcher.find()) {		
			afrConvert = Matcher.quoteReplacement("\\sqrt");
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		
		return orgStr;
	}
	
	/**
	 * Turns a single ASCII letter followed by a spoken square into letter^2, so "x的平方" becomes
	 * "x^2". The 2次方 forms are listed because the numeral pass has already rewritten 二. 平方 after a
	 * digit or a Chinese character is left alone.
	 */
	public  static String formatMi_pingfang(String orgStr) {
		String regex  = "(([A-Za-z]{1,1})(平方|的平方|二次方|2次方|的二次方|的2次方))"  ;
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(orgStr);
		
		StringBuffer sb = new StringBuffer();  
		String eng ;
		String afrConvert ;
		while (matcher.find()) {
			eng = matcher.group(2);  
			afrConvert = Matcher.quoteReplacement(eng+"^"+2);
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		return orgStr;
	}
	
	/**
	 * Same scheme with ^3. Unit names such as 千克每立方米 are not affected, because 每, not a letter,
	 * comes before 立方.
	 */
	public  static String formatMi_lifang(String orgStr) {
		String regex  = "(([A-Za-z]{1,1})(立方|的立方|三次方|3次方|的三次方|的3次方))"  ;
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(orgStr);
		
		StringBuffer sb = new StringBuffer();  
		String eng ;
		String afrConvert ;
		while (matcher.find()) {
			eng = matcher.group(2);  
			afrConvert = Matcher.quoteReplacement(eng+"^"+3);
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 
		orgStr= sb.toString();
		return orgStr;
	}
	
	/**
	 * Two passes turn a letter, an optional 的, a numeral and 次方 into letter^n. The first takes
	 * plain digit runs and maps them digit by digit, so "x的5次方" becomes "x^5". The second runs on
	 * that output and also allows 十, 百, 千, 万 and 亿, sending the numeral to
	 * NumberUtils.numberCN2Arab.
	 */
	public  static String formatMi_duocifang(String orgStr) {
		String regex  = "(([A-Za-z]{1,1})(的?([零一二两三四五六七八九0-9]{1,})次方))"  ;
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(orgStr);
		
		StringBuffer sb = new StringBuffer();  
		String eng ;
		String afrConvert ;
		while (matcher.find()) {
			eng = matcher.group(2);  
			afrConvert = Matcher.quoteReplacement(eng+"^"+formatChineseNumberToALB_no_bai_qian_wan(matcher.group(4)));
			matcher.appendReplacement(sb, afrConvert);  			
		}
		matcher.appendTail(sb); 	
		
		// Because it reads the first pass's output, only exponents that still hold a place
		// character are left for this pattern.
		regex  = "(([A-Za-z]{1,1})(的?([零一二两三四五六七八九十百千万亿0-9]{1,})次方))"  ;	
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(sb.toString());	
		sb = new StringBuffer();  
		while (matcher.find()) {
			eng = matcher.group(2);  
			afrConvert = Matcher.quoteReplacement(eng+"^"+formatChineseNumberToALB(matcher.group(4)));
			matcher.appendReplacement(sb, afrConvert);  			
		} 
		matcher.appendTail(sb); 

		return sb.toString();
	}


	/**
	 * Converts Chinese numerals to Arabic digits in four steps, each on the previous output. Runs
	 * of two or more digit characters are mapped one by one, so "一二三" becomes "123". Remaining
	 * runs of two or more that include a place character go to NumberUtils.numberCN2Arab, then
	 * single numerals are converted, and last a digit-by-digit replace covers the whole string.
	 */
	public  static String formatMi_chineseNumberOnly(String orgStr) {
		String regex  = "([零一二两三四五六七八九]{2,})"  ;
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(orgStr);
		
		StringBuffer sb = new StringBuffer();   	
		String afrConvert ;

		while (matcher.find()) {	
			afrConvert = Matcher.quoteReplacement(formatChineseNumberToALB_no_bai_qian_wan(matcher.group(1)));
			matcher.appendReplacement(sb, afrConvert);  			
		}
		
		matcher.appendTail(sb); 	
		
		// A run needs two characters, so the lone 千 in 千瓦 is untouched, while 一千 is taken whole.
		regex  = "([零一二两三四五六七八九十百千万亿]{2,})"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(sb.toString());
		sb = new StringBuffer();  
		while (matcher.find()) {	
			afrConvert = Matcher.quoteReplacement(formatChineseNumberToALB(matcher.group(1)) + "");
			matcher.appendReplacement(sb, afrConvert);  			
		}
		
		matcher.appendTail(sb); 
    	
		// single numerals not followed by 角/边/次 are converted, keeping the following character
		regex  = "(([零一二两三四五六七八九]{1,})([^角边次]))"  ;
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(sb.toString());
		sb = new StringBuffer();  
		while (matcher.find()) {
			String front = matcher.group(2);
			String next= matcher.group(3);
			afrConvert = Matcher.quoteReplacement(formatChineseNumberToALB(front) + "");
			// The following character is part of the match, not a lookahead, so it must be
			// appended back after the number or it would be lost.
			matcher.appendReplacement(sb, afrConvert + Matcher.quoteReplacement(next));  			
		}
		
		matcher.appendTail(sb); 
	
		
		orgStr = sb.toString(); 
	
		// Catches what the single-numeral pass skipped: numerals before 角, 边 or 次, and a numeral
		// at the very end of the string, which has no following character to match. So "三角形"
		// becomes "3角形" and "五次方" becomes "5次方", the forms the geometry and power passes expect.
		orgStr = formatChineseNumberToALB_no_bai_qian_wan(orgStr);
		return orgStr;
	}
	
	
	/**
	 * Hands numerals that carry place characters to NumberUtils.numberCN2Arab and returns its int;
	 * callers turn the int back into text.
	 */
	public static int formatChineseNumberToALB(String chineseNumber ) {
		return NumberUtils.numberCN2Arab(chineseNumber);
	}

	/**
	 * Maps each digit character to its Arabic digit with plain replacements, ignoring place value.
	 * 十 becomes "10", which matches the number only when no digit stands beside it; that is why
	 * the numeral pass first sends runs containing 十 to numberCN2Arab before it calls this method.
	 */
	public static String formatChineseNumberToALB_no_bai_qian_wan(String chineseNumber ) {
		return chineseNumber.replace("零", "0")
							.replace("一", "1")
							.replace("二", "2")
							.replace("三", "3")
							.replace("四", "4")
							.replace("五", "5")
							.replace("六", "6")
							.replace("七", "7")
							.replace("八", "8")
							.replace("九", "9")
							.replace("十", "10");
	}
	

	/**
	 * Runs format on the sample string; the result is discarded and nothing is printed.
	 */
	public static void main(String[] args) {
		format(sample);
	}
	
}

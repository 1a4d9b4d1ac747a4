/*
 * Holds shared static constants: the program's root folder on external storage and fixed subject
 * and grade strings.
 */
package com.prinotix.jcztc.config;

import android.os.Environment;

/**
 * 书架常量配置
 */
public class ZNCPConfig {

	public static String sdcard = Environment.getExternalStorageDirectory()
			.getPath();// sd卡目录

	/**
	 * Ends with a slash so callers append a bare file name, as WebActivity.download does; fixed
	 * when the class first loads.
	 */
	public static String bookbus_root = sdcard + "/fdw/";// sd卡下该程序根目录


	/** 科目 */
	public static String bookbus_subject_math = "maths";

	/** 科目 */
	public static String bookbus_subject_physics = "physics";

	/** 科目 */
	public static String bookbus_subject_chemistry = "chemistry";


	/** 年级 */
	public static String bookbus_grade_6 = "grad6";

	/** 年级 */
	public static String bookbus_grade_7 = "grad7";

	/** 年级 */
	public static String bookbus_grade_8 = "grad8";


	/** 年级 */
	public static String bookbus_grade_9 = "grad9";
}

/*
 * Holds process-wide settings as public static fields: server base addresses, storage directory
 * names and screen metrics that other classes read and may overwrite. Helpers read the installed
 * version and the app name. Nothing synchronizes access to these fields.
 */
package com.lorvaro.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.edmodo.cropper.R;

import java.util.HashMap;

public class SystemConfig {

	private static final String TAG = "SystemConfig";

	public static String SHARED_PROPERTIES_NAME = "fdwConfig";

	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Stays at 1.0 until some code stores the real density.
	 */
	public static float screenDensity = 1.0f;
	public static String DECIVE_ONLY_ONE; // 设备唯一标识码
	public static String PAD_MODEL; // 用于判断是否是pad端
	public static String DEVICE_MODEL_FOR_UPDATE; // 用于区分pad端的版本更新
	public static String ERROR_MODEL_MSG = "";
	/**
	 * The trailing slash lets callers append an endpoint name directly, as TransErrorActivity does
	 * with openExplainAnswer.
	 */
	public static String WEB_SERVER_URL = "http://server.example:9095/jcb/";

	public static String webSiteUrl = "http://www.site.example";

	public static String apiKey = "YOUR_API_KEY";

	public static String xmppPort = "5222";
	public static String xmppHost = "203.0.113.10";

	public static String ocrServer = "http://ocr.example:9094/SearchClient/";

	public static final String dir_ROOT = "fdw";
	public static final String DIR_IMAGE_TEMP = "math/temp";

	public static final String DIR_QUESTION = "question";
	public static final String DIR_ANSWER = "answer";
	public static final String DIR_IMG = "img";

	public static final String DIR_DS = "ds";
	public static final String DIR_JH = "jh";
	public static final String DIR_SAVE = "保存的题目";
	public static final String DIR_SENED = "已发送题目";

	public static String PAPER_SERVER_URL = "http://server.example:9095/znjxpt20150120/";

	public static String downAnswerServer = "http://server.example:9095/jcb/";

	public static String books_url = "http://www.site.example:8080/RES/";

	public static String gsyd_LoginUrl = "http://server.example:9095/WebService/";

	public static String login_server_url = "http://server.example:9095/WebService/gdxxt/";

	public static String gxxxt_LoginUrl = "http://server.example:9095/WebService/gxxxt/";

	public static String weikeUrl = "http://www.site.example/weike/";

	public static HashMap knowledgeMap = new HashMap();

	public static String XXT_NAME = "";
	public static String UPDATE_ACTION;
	public static String UPDATE_APK_NAME;
	public static String UPDATE_APK_SAVENAME;
	/**
	 * Evaluated once, when the class is first loaded; concatenating with an empty string turns the
	 * File into its path.
	 */
	public static String SD_PATH = Environment.getExternalStorageDirectory()
			+ "";
	public static String open = "";
	public static String open_camera = "";

	public static boolean START_UPDATE = false;
	Context context;
	public static int permission = 0;

	/**
	 * Queries the package com.dravoRix, not the caller's own package. If it is not found, the
	 * error is logged and -1 is returned.
	 */
	public static int getVerCode(Context context) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					"com.dravoRix", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verCode;
	}

	/**
	 * Same lookup as getVerCode, but it returns the version name, or an empty string when the
	 * package is not found.
	 */
	public static String getVerName(Context context) {

		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"com.dravoRix", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verName;
	}

	public static String getAppName(Context context) {
		// The app_name resource id comes from the R class imported from com.edmodo.cropper.
		String appName = context.getResources().getText(
				R.string.app_name).toString();
		return appName;
	}
}

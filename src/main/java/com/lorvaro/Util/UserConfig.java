/*
 * Keeps per-user settings and permission values in Android SharedPreferences. Each account has its
 * own preferences file, named from the user name by MD5forZhiShiDian.md5, and a shared index file
 * holds a currentUserName entry. That entry picks which account file the instance getters and the
 * token methods use. saveUser makes a user current, registers the name through Db and writes every
 * User field under the key constants below, and getCurrentUser reads them back into a User. The
 * Context comes from a static field that the static update method also depends on.
 */
package com.lorvaro.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.weibo.sdk.android.keep.MyOauth2AccessToken;

import java.util.ArrayList;
import java.util.List;

public class UserConfig {
	

    
	/**
	 * Keys in each account file; the value type written under a key must match the getter later
	 * used on it, or the read fails with ClassCastException.
	 */
	public static final String PROPERTIES_USER_NAME = "user_name";//用户账号
	public static final String PROPERTIES_USER_PASSWORD = "user_password";//用户密码信息
	public static final String PROPERTIES_JH_PASSWORD = "jh_password";//集合密码信息
	public static final String PROPERTIES_CONFIG_AUTORECEIVE = "autoreceive";//是否自动上传试卷信息
	public static final String PROPERTIES_USER_JH_QUESTION_DIR = "jh_question_dir";//已完成的集合试卷
	public static final String PROPERTIES_USER_JH_ANSWER_DIR = "jh_answer_dir";//上传的集合试卷答案
	public static final String PROPERTIES_USER_JH_QUESTION_SENDED_DIR = "jh_question_sended_dir";//生成的集合试卷答案
	public static final String PROPERTIES_USER_DS_QUESTION_DIR = "ds_question_dir";//已完成的代数试卷
	public static final String PROPERTIES_USER_DS_ANSWER_DIR = "ds_answer_dir";//上传的代数试卷答案
	public static final String PROPERTIES_USER_DS_QUESTION_SENDED_DIR = "ds_question_sended_dir";//生成的代数试卷答案
	public static final String PROPERTIES_USER_CAMERA_QUESTION_DIR = "camera_question_dir";//根据时间保存已完成的试卷
	public static final String PROPERTIES_USER_CAMERA_ANSWER_DIR = "camera_answer_dir";//根据时间保存已完成的试卷的答案
	public static final String PROPERTIES_USER_CAMERA_QUESTION_SENDED_DIR = "camera_send_dir";//根据时间保存已发送的试卷
	public static final String JH_LAST_SEARCH_KEY = "jh_lastSearchKey";//集合上次查找记录
	public static final String DS_LAST_SEARCH_KEY = "ds_lastSearchKey";//代数上次查找记录
	public static final String JH_LAST_SEND_QUESTION = "jh_lastSendQuestion";//集合上次发送的试卷
	public static final String DS_LAST_SEND_QUESTION = "ds_lastSendQuestion";//代数上次发送的试卷
	public static final String IMG_LAST_SEND_QUESTION = "img_lastSendQuestion";//发送的图片试卷
	public static final String PROPERTIES_TRY_MODEL = "trymodel";//测试帐号标志
	public static final String PROPERTIES_ENDDATE = "enddate";//有效期结束日期或者剩余天数
	public static final String PROPERTIES_VALIDNUM = "validnum";//有效期结束日期或者剩余天数
	public static final String PROPERTIES_OUTLINE_MODEL = "outlinemodel";//离线专用标记
	
	

	/**
	 * Permission and profile keys written by saveUser and read by getCurrentUser: most hold ints
	 * defaulting to 0, while grade, the three textbook keys, school and integration hold strings
	 * and overdue a boolean.
	 */
	public static final String permis_user_type = "user_type";//用户类型
	public static final String permis_czjh = "czjh";//集合出卷
	public static final String permis_jh_edit = "jh_edit";//集合编辑修改
	public static final String permis_jh_function_graph = "jh_function_graph";//集合函数作图
	public static final String permis_jh_mult_graph = "jh_mult_graph";//集合多函数拟合作图
	public static final String permis_jh_search = "jh_search";//集合搜索
	public static final String permis_jh_example = "jh_example";//集合例题相似题演示
	public static final String permis_jh_toanswer = "jh_toanswer";//集合发送给答案
	public static final String permis_czds = "czds";//代数出卷
	public static final String permis_ds_edit = "ds_edit";//代数编辑修改
	public static final String permis_ds_search = "ds_search";//代数搜索
	public static final String permis_ds_example = "ds_example";//代数例题相似题演示
	public static final String permis_ds_toanswer = "ds_toanswer";//代数发送给答案
	public static final String permis_bookbus = "bookbus";//相关视频
	public static final String permis_examcenter = "examcenter";//资料超市
	public static final String permis_papercheck = "papercheck";//试卷自测
	public static final String permis_experiment = "experiment";//实验
	public static final String permis_camera = "camera";//云小工具
	public static final String permis_grade = "grade";//年级
	public static final String permis_sxjc = "sxjc";//数学教材
	public static final String permis_wljc = "wljc";//物理教材
	public static final String permis_hxjc = "hxjc";//化学教材
	public static final String permis_overdue = "overdue";//是否过期
	public static final String permis_popedom = "popedom";
	public static final String permis_ocr = "ocr";//扫描界面过滤权限
	public static final String permis_sound = "sound";//试卷录音权限
	public static final String permis_school = "school";//学校名称
	public static final String permis_integration = "integration";//积分功能过滤权限

	
	
	/**
	 * Static, so all instances and the static update method share the Context given to the most
	 * recently constructed UserConfig; update throws NullPointerException if none was ever
	 * constructed.
	 */
	static Context context;

	public UserConfig(Context context){
		this.context = context;
	}
	
	/**
	 * Re-reads currentUserName from the index file on every call and opens the account file
	 * derived from it, so the result follows the latest setCurrentUserName or
	 * clearCurrentUserName.
	 */
	public SharedPreferences getCurrentUserSharedPreferences() {
		
		SharedPreferences share = context.getSharedPreferences("com.lftForPhone.users", Context.MODE_PRIVATE);
		String userName = share.getString("currentUserName", "");
		return context.getSharedPreferences(MD5forZhiShiDian.md5(userName), Context.MODE_PRIVATE);
	}
	
	/**
	 * Missing keys give "" here, false in getBoolean and 0 in getInt, so an absent value and a
	 * stored default look the same to callers.
	 */
	public String getString(String key) {
		return getCurrentUserSharedPreferences().getString(key, "");
	}
	
	public boolean getBoolean(String key){
		return getCurrentUserSharedPreferences().getBoolean(key, false);
	}
	public int getInt(String key){
		return getCurrentUserSharedPreferences().getInt(key, 0);
	}
	
	
	/**
	 * Returns null when the current account file has an empty user_name; otherwise fills a User
	 * from every key saveUser writes except trymodel, using the same defaults as the getters.
	 */
	public User getCurrentUser() {
		SharedPreferences sharedPreferences = getCurrentUserSharedPreferences();
		User user = null;
		String userName =sharedPreferences.getString(PROPERTIES_USER_NAME, "");
		if (userName != null && !userName.equals("")) {
			user = new User();
			user.setUserName(userName);
			
			// When the stored user_name equals currentUserName this is the same file already
			// opened above.
			SharedPreferences share = context
					.getSharedPreferences(MD5forZhiShiDian.md5(user.getUserName()),
							Context.MODE_PRIVATE);
			user.setUserName(userName);
			user.setPassword(share.getString("user_password", ""));
			user.setJhmm(share.getString("jh_password", ""));
			// 是否自动上传试卷信息
			user.setAutoReceive(share.getBoolean("autoreceive", false));
			// 用户类型
			user.setUser_type(share.getInt("user_type",	0));
			// 集合权限
			user.setCzjh(share.getInt("czjh", 0));
			// 集合权限
			user.setJh_edit(share.getInt("jh_edit", 0));
			// 集合权限
			user.setJh_function_graph(share.getInt("jh_function_graph", 0));
			// 集合权限
			user.setJh_mult_graph(share.getInt("jh_mult_graph", 0));
			// 集合权限
			user.setJh_search(share.getInt("jh_search", 0));
			// 集合权限
			user.setJh_example(share.getInt("jh_example", 0));
			// 集合权限
			user.setJh_toanswer(share.getInt("jh_toanswer", 0));
			// 代数权限
			user.setCzds(share.getInt("czds", 0));
			// 代数权限
			user.setDs_edit(share.getInt("ds_edit", 0));
			// 代数权限
			user.setDs_search(share.getInt("ds_search", 0));
			// 代数权限
			user.setDs_example(share.getInt("ds_example", 0));
			// 代数权限
			user.setDs_toanswer(share.getInt("ds_toanswer", 0));
			// 相关视频
			user.setBookbus(share.getInt("bookbus", 0));
			// 资料超市
			user.setExamcenter(share.getInt("examcenter", 0));
			// 实验
			user.setExperiment(share.getInt("experiment", 0));
			// 试卷自测
			user.setPapercheck(share.getInt("papercheck", 0));
			// 云小工具
			user.setCamera(share.getInt("camera", 0));
			//有效期结束日期或者剩余天数
			user.setEnddate(share.getString("enddate", ""));
			//有效期结束日期或者剩余天数
			user.setValidnum(share.getString("validnum", ""));
			//是否过期
			user.setOverdue(share.getBoolean("overdue", false));
			//年级
			user.setGrade(share.getString("grade", ""));
			//数学教材
			user.setSxjc(share.getString("sxjc", ""));
			//物理教材
			user.setWljc(share.getString("wljc", ""));
			//化学教材
			user.setHxjc(share.getString("hxjc", ""));
			//popedom
			user.setPopedom(share.getInt("popedom", 0));
			//OCR
			user.setOcr(share.getInt("ocr", 0));
			//录音
			user.setSound(share.getInt("sound", 0));
			//school
			user.setSchool(share.getString("school", ""));
			//积分
			user.setIntegration(share.getString("integration", ""));
			
		}
		return user;
	}
	/**
	 * commit() writes synchronously, so getCurrentUserSharedPreferences sees the new name right
	 * after this returns.
	 */
	public void setCurrentUserName(String userName){
		SharedPreferences shareusers = context.getSharedPreferences("com.lftForPhone.users",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor userEditor = shareusers.edit();
		userEditor.putString("currentUserName", userName);
		userEditor.commit();
	}
	//退出登录之后清空当前用户
	public void clearCurrentUserName(){
		// Stores an empty name rather than removing the key, and leaves the account file intact;
		// getCurrentUser then returns null unless the file for the empty name holds a user_name.
		SharedPreferences shareusers = context.getSharedPreferences("com.lftForPhone.users",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor userEditor = shareusers.edit();
		userEditor.putString("currentUserName", "");
		userEditor.commit();
	}
	
	public void addUserName(String userName){
		Db db = new Db(context);
		db.addUserName(userName);
		db.close();
	}
	
	/**
	 * Runs caller-built SQL through Db.select and returns its string result; saveUser passes the
	 * user name through escapeSql first.
	 */
	public String select(String sql){
		Db db = new Db(context);
		String result = db.select(sql, null);
		return result;
	}
	public String select_camera(String sql){
		Db db = new Db(context);
		String result = db.select_camera(sql, null);
		return result;
	}
	
	/**
	 * Clears every key in that account's file, including password, permissions and token keys, but
	 * leaves currentUserName unchanged.
	 */
	public void deleteUserName(String userName){
		//db
		Db db = new Db(context);
		db.deleteUserName(userName);
		db.close();
		
		//sharedPreference
		SharedPreferences share = context
		.getSharedPreferences(MD5forZhiShiDian.md5(userName),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.clear();
		editor.commit();
	}
	
	public List<String> getUserNameLists(){
		List<String> users = new ArrayList<String>();
		Db db = new Db(context);
		users = db.getUserNameLists();
		db.close();
		return users;
	}
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubles each single quote so the value fits inside a single-quoted SQL literal, e.g. a'b
		// becomes a''b; null passes through and the caller's concatenation turns it into the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * The name is made current and registered before the two queries fill SystemConfig.open and
	 * SystemConfig.open_camera; all fields then go to the account file in one commit, with
	 * trymodel always reset to false.
	 */
	public void saveUser(User user) {
		setCurrentUserName(user.getUserName());
		addUserName(user.getUserName());
		SystemConfig.open=select("select * from User where user_name = '"+escapeSql(user.getUserName())+"'");
				
		//照相功能的数据库存储空间
		SystemConfig.open_camera=select_camera("select * from User where user_name = '"+escapeSql(user.getUserName())+"'");

		SharedPreferences share = context
				.getSharedPreferences(MD5forZhiShiDian.md5(user.getUserName()),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(PROPERTIES_TRY_MODEL, false);
		editor.putString(PROPERTIES_USER_NAME, user.getUserName()); 
		editor.putString(PROPERTIES_USER_PASSWORD, user.getPassword());
		editor.putString(PROPERTIES_JH_PASSWORD, user.getJhmm());
		// autoreceive is put twice in one editor; the later putBoolean replaces the string, so the
		// committed value is the boolean that getCurrentUser reads with getBoolean.
		editor.putString(PROPERTIES_CONFIG_AUTORECEIVE, user
				.isAutoReceive() ? "true" : "false");
		editor.putBoolean(PROPERTIES_CONFIG_AUTORECEIVE, user
				.isAutoReceive() );
		// 用户类型
		editor.putInt(permis_user_type, user.getUser_type());
		// 集合权限
		editor.putInt(permis_czjh, user.getCzjh());
		editor.putInt(permis_jh_edit, user.getJh_edit());
		editor.putInt(permis_jh_function_graph, user.getJh_function_graph());
		editor.putInt(permis_jh_mult_graph, user.getJh_mult_graph());
		editor.putInt(permis_jh_search, user.getJh_search());
		editor.putInt(permis_jh_example, user.getJh_example());
		editor.putInt(permis_jh_toanswer, user.getJh_toanswer());
		// 代数权限
		editor.putInt(permis_czds, user.getCzds());
		editor.putInt(permis_ds_edit, user.getDs_edit());
		editor.putInt(permis_ds_search, user.getDs_search());
		editor.putInt(permis_ds_example, user.getDs_example());
		editor.putInt(permis_ds_toanswer, user.getDs_toanswer());
		//相关视频
		editor.putInt(permis_bookbus, user.getBookbus());
		//资料超市
		editor.putInt(permis_examcenter, user.getExamcenter());
		//实验
		editor.putInt(permis_experiment, user.getExperiment());
		//试卷自测
		editor.putInt(permis_papercheck, user.getPapercheck());
		//云小工具
		editor.putInt(permis_camera, user.getCamera());
		//是否过期
		editor.putBoolean(permis_overdue, user.isOverdue());
		//有效期结束日期或者剩余天数
		editor.putString(PROPERTIES_ENDDATE, user.getEnddate());
		//有效期结束日期或者剩余天数
		editor.putString(PROPERTIES_VALIDNUM, user.getValidnum());
		//年级
		editor.putString(permis_grade, user.getGrade());
		//数学教材
		editor.putString(permis_sxjc, user.getSxjc());
		//物理教材
		editor.putString(permis_wljc, user.getWljc());
		//化学教材
		editor.putString(permis_hxjc, user.getHxjc());
		//popedom
		editor.putInt(permis_popedom, user.getPopedom());
		//OCR
		editor.putInt(permis_ocr, user.getOcr());
		//录音
		editor.putInt(permis_sound, user.getSound());
		//school
		editor.putString(permis_school, user.getSchool());
		//积分
		editor.putString(permis_integration, user.getIntegration());
		editor.commit();
	}
	
	/**
	 * Reads the named account's file directly without touching currentUserName; returns "" when no
	 * password is stored.
	 */
	public String getUserPassword(String userName) {
		SharedPreferences share = context
				.getSharedPreferences(MD5forZhiShiDian.md5(userName),
						Context.MODE_PRIVATE);
		String password = share.getString(PROPERTIES_USER_PASSWORD, "");
		return password;
	}
	

	/**
	 * Writes into whichever account is current at call time, so the right user must already be set
	 * with setCurrentUserName.
	 */
	public void saveWeibo(MyOauth2AccessToken accessToken ) {
		SharedPreferences share = getCurrentUserSharedPreferences();
		SharedPreferences.Editor editor = share.edit();
		editor.putString("weiboName", accessToken.getWeiboName());
		editor.putString("token", accessToken.getToken());
		editor.putLong("expiresTime", accessToken.getExpiresTime());
		
		editor.commit();
	}
	
	
	/**
	 * Writes one string into the named account's file; a later getInt or getBoolean on the same
	 * key would throw ClassCastException.
	 */
	public static void update(String username,String key,String val){
		
		SharedPreferences share = context
				.getSharedPreferences(MD5forZhiShiDian.md5(username),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, val);
		editor.commit();
	}
	
	

	public void clearWeibo() {
		SharedPreferences share = getCurrentUserSharedPreferences();
		SharedPreferences.Editor editor = share.edit();
		editor.remove("weiboName");
		editor.remove("token");
		editor.remove("expiresTime");
		editor.commit();
	}
	

	public MyOauth2AccessToken getWeibo() {
		SharedPreferences share = getCurrentUserSharedPreferences();
		MyOauth2AccessToken token = new MyOauth2AccessToken();
		String weiboName = share.getString("weiboName", "");
		String tokenStr = share.getString("token", "");
		long expiresTime = share.getLong("expiresTime", 0);
		// null only when all three values are at their defaults; e.g. a stored name with no token
		// still yields an object whose token is "".
		if(weiboName.equals("") && tokenStr.equals("") && expiresTime == 0){
			token = null;
		}else{
			token.setWeiboName(weiboName);
			token.setToken(share.getString("token", ""));
			token.setExpiresTime(share.getLong("expiresTime", 0));
		}
		return token;
	}
	
	
}

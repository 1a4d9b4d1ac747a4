/*
 * Stores user names in a single SQLite table and reads on/off settings from its open and camera
 * columns. addUserName, isUserNameExist, getUserNameLists and deleteUserName work on names. select
 * and select_camera turn one column of a caller-supplied query into YES or NO, and exec runs
 * caller-supplied SQL for writes. Each method opens the database itself through the helper, so
 * after construction no call order is required.
 */
package com.lorvaro.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Db extends SQLiteOpenHelper {

	

	public static final String OPEN = "open";
	public static final String CAMERA= "camera";

	/**
	 * Raising this number makes the helper call onUpgrade, which discards every stored row.
	 */
	private static final int DATABASE_VERSION = 11;

	private static final String TABLE_NAME = "User";

	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";

	private static final String DATABASE_NAME = "fdwUserInfo.db";

	public Db(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public Db(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// user_id autoincrements, so later inserts get higher ids; getUserNameLists relies on that
		// for its newest-first order.
		String sql = "CREATE TABLE if not exists " + TABLE_NAME
				+ " (user_id INTEGER primary key autoincrement, user_name text, open text, camera text)";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Upgrades keep no data: the table is dropped and rebuilt empty at the new schema.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);

	}

	public boolean isUserNameExist(String userName) {

		// The name is quoted with sqlEscapeString rather than bound as an argument; a null name
		// becomes the text null through String.valueOf.
		String where = USER_NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(userName));
		Cursor cursor = selectByCondition(where, null);
		if (cursor != null && cursor.moveToNext()) {
			return true;
		}
		return false;

	}

	/**
	 * Only user_id and user_name are fetched, so open and camera cannot be read from this cursor;
	 * a null selection matches every row.
	 */
	private Cursor selectByCondition(String selection, String orderby) {

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[] {USER_ID,
				USER_NAME }, selection, null, null, null, orderby);
		return cursor;

	}

	public String select(String strSql, String[] selectionArgs) {

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(strSql, selectionArgs);
		// Only the first row is read, and the query must return a column named open: a null value
		// or OFF gives NO, and any other value gives YES.
		String result = "NO";
		if (cursor != null) {
			cursor.moveToFirst();
			if(cursor.getString(cursor.getColumnIndex(OPEN))!=null)
			{
				if(cursor.getString(cursor.getColumnIndex(OPEN)).equals("OFF")){
					result="NO";
				}
				else{
					result="YES";
				}
			}
		}

		return result;

	}
		
	public String select_camera(String strSql, String[] selectionArgs) {

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(strSql, selectionArgs);
		// The mapping is the reverse of select: a null camera value or OFF gives YES, and any
		// other value gives NO.
		String result = "YES";
		if (cursor != null) {
			cursor.moveToFirst();
			if(cursor.getString(cursor.getColumnIndex(CAMERA))!=null)
			{
				if(cursor.getString(cursor.getColumnIndex(CAMERA)).equals("OFF")){
					result="YES";
				}
				else{
					result="NO";
				}
			}
		}

		return result;

	}	

	public void exec(String strSql) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(strSql);
	}

	public void deleteUserName(String userName) {

		SQLiteDatabase db = getWritableDatabase();
		String where = USER_NAME + " = ?";
		String[] whereValue = { userName };
		db.delete(TABLE_NAME, where, whereValue);

	}

	public List<String> getUserNameLists() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = selectByCondition(null, USER_ID + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndex(USER_NAME)));
			}
		}
		return list;

	}

	public void addUserName(String userName) {

		// Names already present are skipped, so this method never stores a second copy.
		if (isUserNameExist(userName)) {
			return;
		}

		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(USER_NAME, userName);
		db.insert(TABLE_NAME, null, cv);

	}
	
	
}

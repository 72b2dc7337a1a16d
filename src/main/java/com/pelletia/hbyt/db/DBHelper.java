/*
 * Creates and opens the app's local SQLite database, which holds two key/value tables, tab_user
 * and tab_app_setting. Both tables share one schema: an autoincrement _id plus text _key and
 * _value columns. One constructor uses the default location and the fixed name. The other wraps
 * the context in CustomPathDatabaseContext, built with the app's files directory, and takes the
 * file name from its argument. onCreate builds both tables on first open. The create methods are
 * public so a caller can rebuild a table after dropping it.
 */
package com.pelletia.hbyt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	private final static String DATABASE_NAME = "huabeiyt.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases already created with a lower
	 * version.
	 */
	private final static int DATABASE_VERSION = 1;

	/**
	 * table names
	 */
	public final static String TAB_APP_SETTING = "tab_app_setting";
	public final static String TAB_USER = "tab_user";
	
	/**
	 * 设置表，保存变量的属性的名称，如key
	 */
	public final static String _key = "_key";	
	/**
	 * 设置表，保存变量的值
	 */
	public final static String _value = "_value";	
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public DBHelper(Context context,String filedir){
		// The file name here comes from the filedir argument, not DATABASE_NAME.
		super(new CustomPathDatabaseContext(context,getDirPath(context)),filedir,null,DATABASE_VERSION);
	}
	
	/**
	 * Static because it is called inside the super(...) argument list, before the instance exists.
	 */
	private static String getDirPath(Context context){
		return context.getFilesDir().getAbsolutePath();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		//User
		createUserTab(db);
		//Setting
		createAppStttingTab(db);
	}

	/**
	 * SQLiteOpenHelper calls this only when the stored version is below DATABASE_VERSION; the
	 * statement does not look at oldVersion or newVersion.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("ALTER TABLE coursewareTable ADD COLUMN other TEXT");
	}

	/**
	 * 创建用户信息表
	 * 
	 * @param db
	 */
	public void createUserTab(SQLiteDatabase db) {
		StringBuilder mFile_DBSql = new StringBuilder();
		// IF NOT EXISTS makes a repeat call on an existing table do nothing, so it is harmless
		// after onCreate.
		mFile_DBSql.append("CREATE TABLE IF NOT EXISTS ");
		mFile_DBSql.append(TAB_USER);
		// The finished statement reads CREATE TABLE IF NOT EXISTS tab_user(_id INTEGER PRIMARY KEY
		// AUTOINCREMENT, _key TEXT, _value TEXT);
		mFile_DBSql.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		mFile_DBSql.append(_key);
		mFile_DBSql.append(" TEXT, ");
		mFile_DBSql.append(_value);
		mFile_DBSql.append(" TEXT);");
		db.execSQL(mFile_DBSql.toString());
	}
	
	/**
	 * 创建建设置表信息
	 * 
	 * @param db
	 */
	public void createAppStttingTab(SQLiteDatabase db) {
		StringBuilder mFile_DBSql = new StringBuilder();
		// Same schema as the user table; only the table name differs.
		mFile_DBSql.append("CREATE TABLE IF NOT EXISTS ");
		mFile_DBSql.append(TAB_APP_SETTING);
		mFile_DBSql.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		mFile_DBSql.append(_key);
		mFile_DBSql.append(" TEXT, ");
		mFile_DBSql.append(_value);
		mFile_DBSql.append(" TEXT);");
		db.execSQL(mFile_DBSql.toString());
	}
}

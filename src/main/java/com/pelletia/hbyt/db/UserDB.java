/*
 * Gives key/value access to the tab_user table through one process-wide instance. getInstance
 * keeps the context, and open() must be called before any other method, because clear, getValue
 * and setValue all dereference mDatabase. The helper and the writable database are created lazily
 * once and reused by every caller. setValue acts as an upsert: it updates the row for a key and
 * inserts one only when nothing was changed.
 */
package com.pelletia.hbyt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 用户信息
 * 
 */
public class UserDB {

	private static UserDB manager = null;
	private static DBHelper mHelper;
	private SQLiteDatabase mDatabase;
	private static Context mContext;

	private UserDB() {

	}

	/**
	 * Only the context from the first call is stored; contexts passed on later calls are ignored.
	 */
	public static UserDB getInstance(Context context) {
		if (manager == null) {
			synchronized (UserDB.class) {
				if (manager == null) {
					manager = new UserDB();
					mContext = context;
				}
			}
		}
		return manager;
	}

	/**
	 * Opens the file through the custom-path DBHelper constructor. It returns this so
	 * getInstance(...).open() can be chained, and repeat calls reuse the same handle.
	 */
	public UserDB open() {
		if (mHelper == null) {
			mHelper = new DBHelper(mContext,"huabeiyt.db");
		}
		if (mDatabase == null) {
			mDatabase = mHelper.getWritableDatabase();
		}
		return this;
	}

	/**
	 * Empties every user key by dropping the table and rebuilding it with DBHelper's schema.
	 */
	public void clear() {
		if (mDatabase.isOpen()) {
			mDatabase.execSQL("DROP TABLE IF EXISTS " + DBHelper.TAB_USER);
			mHelper.createUserTab(mDatabase);
		}
	}

	/**
	 * Returns the _value of the first row whose _key matches, or null when no row matches or the
	 * database is closed.
	 */
	public String getValue(String keyString) {
		String value = null;
		if (mDatabase.isOpen()) {
			Cursor curosr = mDatabase.query(DBHelper.TAB_USER, null, DBHelper._key
					+ " = ? ", new String[] { keyString }, null, null, null);
			if (curosr.moveToNext()) {
				value = curosr.getString(curosr
						.getColumnIndex(DBHelper._value));
			}
			curosr.close();
		}
		return value;
	}

	/**
	 * For example, setValue("count","3") with no row gets 0 from the update and then the new row
	 * id from the insert; with an existing row it gets the count of rows changed. A null value
	 * makes both steps return -1.
	 */
	public long setValue(String keyName, String valueString) {
		long num = updateValue(keyName, valueString);
		// A result of 0 means no row had the key; -1 means a null value or a closed database, in
		// which case the insert also returns -1.
		if (num <= 0) {
			num = insertValue(keyName,valueString);
		}
		
		return num;
	}

	private int updateValue(String keyName, String valueString) {
		int num = -1;
		if (valueString != null && mDatabase.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(DBHelper._value, valueString);
			num = mDatabase.update(DBHelper.TAB_USER, values, DBHelper._key + " = ?",
					new String[] { String.valueOf(keyName) });
		}
		return num;
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on error.
	 */
	private long insertValue(String keyName, String valueString) {
		long result = -1;

		if (valueString != null && mDatabase.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(DBHelper._key, keyName);
			values.put(DBHelper._value, valueString);
			result = mDatabase.insert(DBHelper.TAB_USER, null, values);
		}
		return result;
	}
}

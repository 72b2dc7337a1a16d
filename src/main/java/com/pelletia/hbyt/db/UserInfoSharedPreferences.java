/*
 * Holds the user's local profile. Fields such as the member id, user name, password, id card,
 * ticket, image source and count are stored as rows in tab_user through UserDB. The auto-login
 * flag and the generic string methods use the "userinfo" SharedPreferences file instead.
 * getInstance must be called first with a non-null context: it opens the database, binds the
 * preferences and editor, and reloads several static mirror fields. Each database-backed setter
 * writes its static field and then the row. Each getter reads the row and substitutes a default
 * when the row is missing. All state is static and shared by every caller.
 */
package com.pelletia.hbyt.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 用户本地保存的一些信息
 * 
 */
public class UserInfoSharedPreferences {

	/**
	 * These strings are the _key values stored in tab_user, except AUTO_LOGIN, which is a
	 * preferences key.
	 */
	private static final String WHEREFROM ="where_from";
	private static final String USERNAME = "user_name";
	private static final String PASSWORD = "pass_word";
	private static final String AUTO_LOGIN = "auto_login";
	private static final String IDCARD = "id_card";
	private static final String CARDNAME = "card_name";
	private static final String MTICKET = "ticket";
	private static final String IMGSRC = "img_src";
	private static final String COUNT = "count";
	private static final String MEMBERID = "member_id";
	private static final String EMPINFO = "emp_info";
	private static final String WEATHERCITY = "weathercity";
	private static final String UPDATETIME = "updatetime";
	private static final String CITYCODE = "citycode";
	
	public static final String SWITCH_CHECKED = "switch_checked";

	/**
	 * "setting" 配置文件的 name
	 */
	private static final String SETTING_INFO = "userinfo";

	/**
	 * 用户id
	 */
	public static String mMemberID = "0";
	/**
	 * 用户名
	 */
	public static String mUserName = "";
	
	/**
	 * 密码
	 */
	public static String mPassWord = "";
	/**
	 * 身份证号
	 */
	public static String idCard = "";
	/**
	 * 真实姓名
	 */
	public static String cardName = "";
	/**
	 * ticket
	 */
	public static String mTicket = "";
	/**
	 * imgsrc
	 */
	public static String mImgSrc = "";
	/**
	 * count
	 */
	public static String mCount = "";
	
	/**
	 * token
	 */
	public static String mToken = "";
	
	public static String mEmpInfo = "";
	
	/**
	 * getInstance does not reload these, so they hold their initial text until their setter runs
	 * in this process.
	 */
	public static String weatherCity = "";
	public static String cityCode = "";
	public static String whereFrom= "";
	public static String updateTime = "";
	
	

	/**
	 * Starts as "true", the same default getSwitch_checked returns when no row is stored.
	 */
	public static String switch_checked = "true";

	public static String mStatus = "";

	/**
	 * Eagerly created singleton; the private constructor keeps it the only instance.
	 */
	private static UserInfoSharedPreferences spUtil = new UserInfoSharedPreferences();

	/**
	 * Fetches the preferences again and replaces the shared editor. commit writes synchronously
	 * and returns true on success.
	 */
	public boolean setAutoLogin(int value) {
		saveInfo = mContext.getSharedPreferences(SETTING_INFO,
				Context.MODE_PRIVATE);
		mSaveEditor = saveInfo.edit();
		mSaveEditor.putInt(AUTO_LOGIN, value);
		return mSaveEditor.commit();
	}

	public int getAutoLogin() {
		saveInfo = mContext.getSharedPreferences(SETTING_INFO,
				Context.MODE_PRIVATE);
		// Returns 0 when the flag was never saved.
		return saveInfo.getInt(AUTO_LOGIN, 0);
	}

	/**
	 * This and the other preference readers use saveInfo, which is set only by getInstance or the
	 * auto-login methods.
	 */
	public boolean isContainKey(String key) {
		return saveInfo.contains(key);
	}

	public String getString(String key) {
		return saveInfo.getString(key, "");
	}

	public String getString(String key, String defaultValue) {
		return saveInfo.getString(key, defaultValue);
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, ?> getAll() {
		// The cast assumes the map returned by getAll is a HashMap.
		return (HashMap<String, ?>) saveInfo.getAll();
	}

	/**
	 * Queues removal of an existing key before the put on the shared editor, then commits both in
	 * one write.
	 */
	public boolean setString(String key, String value) {
		if (saveInfo.contains(key)) {
			mSaveEditor.remove(key);
		}
		mSaveEditor.putString(key, value);
		return mSaveEditor.commit();
	}

	public boolean clearItem(String key) {
		mSaveEditor.remove(key);
		return mSaveEditor.commit();
	}

	/**
	 * Wipes both stores: it rebuilds tab_user empty and clears the whole preferences file.
	 */
	public boolean clearAllItem(){
		userDb.clear();
		mSaveEditor.clear();
		return mSaveEditor.commit();
	}
	
	public boolean setMemberId(String value) {
		mMemberID = value;
		// result > 0 covers an updated row count or a new row id. A null value yields false and
		// leaves the row unchanged, but mMemberID is still set to null.
		long result = userDb.setValue(MEMBERID, value);
		return (result > 0);
	}

	/**
	 * Returns "0" when no row exists, which is also the value logout stores.
	 */
	public String getMemberId() {
		String strMID = userDb.getValue(MEMBERID);
		if(strMID == null){
			strMID = "0";
		}
		return strMID;
	}
	
	public boolean setWeatherCity(String value) {
		weatherCity = value;
		long result = userDb.setValue(WEATHERCITY, value);
		return (result > 0);
	}

	public String getWeatherCity() {
		String strMID = userDb.getValue(WEATHERCITY);
		if(strMID == null){
			strMID = "0";
		}
		return strMID;
	}
	
	public boolean setUpdateTime(String value) {
		updateTime = value;
		long result = userDb.setValue(UPDATETIME, value);
		return (result > 0);
	}

	public String getUpdateTime() {
		String strMID = userDb.getValue(UPDATETIME);
		if(strMID == null){
			strMID = "0";
		}
		return strMID;
	}
	
	public boolean setCityCode(String value) {
		cityCode = value;
		long result = userDb.setValue(CITYCODE, value);
		return (result > 0);
	}

	public String getCityCode() {
		String strMID = userDb.getValue(CITYCODE);
		if(strMID == null){
			strMID = "0";
		}
		return strMID;
	}
	
	
	
	public boolean setWhereFrom(String value) {
		whereFrom = value;
		long result = userDb.setValue(WHEREFROM, value);
		return (result > 0);
	}

	public String getWhereFrom() {
		String strMID = userDb.getValue(WHEREFROM);
		if(strMID == null){
			strMID = "0";
		}
		return strMID;
	}
	
	
	
	
	public boolean setUserName(String value) {
		mUserName = value;
		long result = userDb.setValue(USERNAME, value);
		return (result > 0);
	}

	/**
	 * Text fields default to an empty string, while the id-like fields above default to "0".
	 */
	public String getUserName() {
		String strMID = userDb.getValue(USERNAME);
		if(strMID == null){
			strMID = "";
		}
		return strMID;
	}

	public String getIdCard() {
		String strMID = userDb.getValue(IDCARD);
		if(strMID== null){
			strMID= "";
		}
		return strMID;
	}
	
	public boolean setIdCard(String value) {
		idCard= value;
		long result = userDb.setValue(IDCARD, value);
		return (result > 0);
	}

	public String getCardName() {
		String strMID = userDb.getValue(CARDNAME);
		if(strMID== null){
			strMID= "";
		}
		return strMID;
	}
	
	public boolean setCardName(String value) {
		cardName= value;
		long result = userDb.setValue(CARDNAME, value);
		return (result > 0);
	}
	
	public String getMTicket() {
		String strMID = userDb.getValue(MTICKET);
		if(strMID== null){
			strMID= "";
		}
		return strMID;
	}
	
	public boolean setMTicket(String value) {
		mTicket= value;
		long result = userDb.setValue(MTICKET, value);
		return (result > 0);
	}
	
	
	public String getImgSrc() {
		String strMID = userDb.getValue(IMGSRC);
		if(strMID== null){
			strMID= "";
		}
		return strMID;
	}
	
	public boolean setImgSrc(String value) {
		mImgSrc= value;
		long result = userDb.setValue(IMGSRC, value);
		return (result > 0);
	}
	
	public String getCount() {
		String strMID = userDb.getValue(COUNT);
		if(strMID== null){
			strMID= "";
		}
		return strMID;
	}
	
	public boolean setCount(String value) {
		mCount= value;
		long result = userDb.setValue(COUNT, value);
		return (result > 0);
	}
	
	public boolean setPassword(String value) {
		mPassWord = value;
		long result = userDb.setValue(PASSWORD, value);
		return (result > 0);
	}

	public String getPassword() {
		String strMID = userDb.getValue(PASSWORD);
		if(strMID== null){
			strMID= "";
		}
		return strMID;
	}

	
	public boolean setEmpInfo(String value) {
		mEmpInfo= value;
		long result = userDb.setValue(EMPINFO, value);
		return (result > 0);
	}
	
	
	/**
	 * Unlike the other text fields, this one defaults to "0".
	 */
	public String getEmpInfo() {
		String strMID = userDb.getValue(EMPINFO);
		if(strMID== null){
			strMID= "0";
		}
		return strMID;
	}
	
	public boolean setSwitch_checked(String value) {
		switch_checked = value;
		long result = userDb.setValue(SWITCH_CHECKED, value);
		return (result > 0);
	}

	public String getSwitch_checked() {
		String strMID = userDb.getValue(SWITCH_CHECKED);
		if(strMID == null){
			strMID = "true";
		}
		return strMID;
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * Set by getInstance; every database-backed getter and setter needs it non-null.
	 */
	private static UserDB userDb;

	/**
	 * With a null context it returns the singleton without touching the stores, which keep
	 * whatever an earlier call bound.
	 */
	public static UserInfoSharedPreferences getInstance(Context context) {
		mContext = context;
		if (mContext != null) {
			userDb = UserDB.getInstance(context);
			// Must precede the getter calls below, since each queries through the opened database.
			userDb.open();
			saveInfo = mContext.getSharedPreferences(SETTING_INFO,
					Context.MODE_PRIVATE);
			mSaveEditor = saveInfo.edit();
			// Only these eight mirrors are reloaded here; weatherCity, cityCode, whereFrom,
			// updateTime, mEmpInfo and switch_checked are not.
			mMemberID = spUtil.getMemberId();
			mUserName = spUtil.getUserName();
			mTicket = spUtil.getMTicket();
			mPassWord = spUtil.getPassword();
			idCard = spUtil.getIdCard();
			cardName = spUtil.getCardName();
			mImgSrc = spUtil.getImgSrc();
			mCount = spUtil.getCount();
		}
		return spUtil;
	}

	private static SharedPreferences saveInfo;
	private static SharedPreferences.Editor mSaveEditor;
	private static Context mContext;

	private UserInfoSharedPreferences() {

	}
}

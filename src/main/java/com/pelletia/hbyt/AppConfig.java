/*
 * Keeps app-wide device and member fields in static state and builds image cache paths under the
 * external storage and download cache roots. initHeader must run with the Application before
 * getUID, because getUID reads the stored context to look up the member id.
 */
package com.pelletia.hbyt;

import android.app.Application;
import android.os.Build;
import android.os.Environment;

import com.pelletia.hbyt.db.UserInfoSharedPreferences;

import java.io.File;

public class AppConfig {
	
	 public final static String APP_NAME = "HuabeiYT";

	public static final String TYPE_PNG = ".png";

	public static String mAppVersion;

	public static String mDeviceVersion;

	public static String mDeviceModel;

	public static String mMemberID;

	public static String mDeviceName;

	private Application mContext;
	
	private static AppConfig mAppConfig;
	
	public static File CamerPhotoFile;

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static AppConfig getInstance() {
		if (mAppConfig == null)
			mAppConfig = new AppConfig();
		return mAppConfig;
	}

	/**
	 * 获取SDcard路径
	 */
	public static String SD_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	/**
	 * 获取Data路径
	 */
	public static String DATA_PATH = Environment.getDownloadCacheDirectory()
			.getAbsolutePath();
	/**
	 * 图片sd卡下缓存路径
	 */
	public static final String IMAGE_SD_CACHE_PATH = SD_PATH + "/"
			+ APP_NAME + "/" + "image_cache" + "/";
	/**
	 * 图片data缓存路径
	 */
	public static final String IMAGE_DATA_CACHE_PATH = DATA_PATH + "/"
			+ APP_NAME + "/" + "image_cache" + "/";

	/**
	 * Fills the static brand, SDK and model fields from Build, then stores the context before
	 * calling getUID, which depends on it.
	 */
	public void initHeader(Application context) {
		mContext = context;
		mDeviceName = Build.BRAND;
		mDeviceVersion = Build.VERSION.SDK;
		mDeviceModel = Build.MODEL;
		mMemberID = getUID();
	}

	public String getUID() {
		return UserInfoSharedPreferences.getInstance(mContext).getMemberId();
	}

}

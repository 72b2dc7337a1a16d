/*
 * Sets up process-wide state when the app starts. It stores the app version, device brand, SDK,
 * model, network type and connection flag in static fields, fills AppConfig's copies of the device
 * fields, and configures the shared ImageLoader once. Activities read these statics directly; for
 * example, FindPwd_CheckActivity checks mNetWorkState before a request and clears it in its
 * network-change handler.
 */
package com.pelletia.hbyt;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelletia.hbyt.network.NetWorkUtil;
import com.pelletia.hbyt.network.NetworkManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class HuabeiYTApplication extends Application {
	private static HuabeiYTApplication instance = null;
	public static Context currentContext;

	/**
	 * Set once in initHeader at startup and overwritten by network-change handlers; activities
	 * read it to decide whether to send a remote request or show an offline toast.
	 */
	public static boolean mNetWorkState;

	public static int mNetType;

	public static boolean isStartAsyncTask = false;

	public static String mAppVersion;

	public static String mDeviceVersion;

	public static String mModel;

	public static String mDname;

	@Override
	public void onCreate() {
		instance = this;
		currentContext = getApplicationContext();
		super.onCreate();
		// 获取网络连接状态
		initHeader();
		AppConfig.getInstance().initHeader(this);

		// 配置参数在通篇APP中只执行一次
		// 可以全局配置ImageLoader,不用每次再去配置（ImageLoaderConfiguration）
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(3).threadPriority(
	            Thread.NORM_PRIORITY - 2).memoryCache(
	            new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(
	            2 * 1024 * 1024).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(
						new Md5FileNameGenerator())
				.build();
		// init must run before any image loading. The configuration uses three worker threads
		// below normal priority and a 2 * 1024 * 1024 byte LRU memory cache, keeps one size per
		// image in memory, and names disk cache files by MD5.
		ImageLoader.getInstance().init(config);
	}

	public static HuabeiYTApplication getInstance() {
		if (instance == null) {
			instance = new HuabeiYTApplication();
		}
		return instance;
	}

	/**
	 * 判断网络状态
	 */
	private void initHeader() {
		mAppVersion = getVersion();
		mDname = Build.BRAND;
		mDeviceVersion = Build.VERSION.SDK;
		mModel = Build.MODEL;
		// 获取网络连接类型2G、3G or wifi
		mNetType = NetworkManager.searchNetworkType(this);
		// 获取网络连接状态true or false
		mNetWorkState = NetWorkUtil.getNetworkState(this);
	}

	/**
	 * Returns the package's versionName, or null when the package lookup throws
	 * NameNotFoundException.
	 */
	private String getVersion() {
		String version = null;

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

}

/*
 * Reports whether the active network returned by NetworkManager exists and is connected. No active
 * network counts as offline.
 */
package com.pelletia.hbyt.network;

import android.content.Context;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetWorkUtil {

	/**
	 * 判断当前是否有可用网络
	 * @param context
	 * @return 已连接返回true
	 */
	public static boolean getNetworkState(Context context) {
		NetworkInfo info = NetworkManager.getActiveNetwork(context);
		return info != null && info.isConnected();
	}
}

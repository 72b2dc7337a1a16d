/*
 * Stand-in for the JPush push service client (not served by any registry): it keeps the state it was set to.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static boolean stopped;

	/**
	 * This stub only records the call; JPush stops its push service.
	 */
	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}
}

/*
 * Forwards info-level messages to android.util.Log under the caller's tag.
 */
package com.pelletia.hbyt.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}

/*
 * Opens a blocking stream to the URL and decodes it into a Bitmap; any exception, or data
 * BitmapFactory cannot decode, gives null.
 */
package com.pelletia.hbyt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * 图片工具类
 */
public class ImageUtil {

	/**
	 * 从服务器下载图片，需在子线程中调用
	 * @param url 图片完整地址
	 * @return 图片，失败时为null
	 */
	public static Bitmap getBitmapFromServer(String url) {
		Bitmap bitmap = null;
		try {
			InputStream is = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}

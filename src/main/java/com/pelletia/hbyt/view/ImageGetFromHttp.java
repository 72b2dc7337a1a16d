/*
 * Delegates to ImageUtil.getBitmapFromServer, so it blocks and yields null on any failure.
 */
package com.pelletia.hbyt.view;

import android.graphics.Bitmap;

import com.pelletia.hbyt.util.ImageUtil;

/**
 * 从网络下载图片
 */
public class ImageGetFromHttp {

	/**
	 * 下载图片，需在子线程中调用，失败时返回null
	 */
	public static Bitmap downloadBitmap(String url) {
		return ImageUtil.getBitmapFromServer(url);
	}
}

package com.pelletia.hbyt.view;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存。所有实例共用同一个缓存，大小为应用可用内存的1/8。
 */
public class ImageMemoryCache {

	private static LruCache<String, Bitmap> sCache;

	public ImageMemoryCache(Context context) {
		synchronized (ImageMemoryCache.class) {
			if (sCache == null) {
				int memClass = ((ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
				sCache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 8) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						return value.getRowBytes() * value.getHeight();
					}
				};
			}
		}
	}

	/**
	 * 从缓存中取图片，没有时返回null
	 */
	public Bitmap getBitmapFromCache(String url) {
		return sCache.get(url);
	}

	/**
	 * 把图片加入缓存
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			sCache.put(url, bitmap);
		}
	}
}

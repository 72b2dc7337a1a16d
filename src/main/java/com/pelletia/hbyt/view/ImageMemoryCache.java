/*
 * Keeps bitmaps by URL in one static LruCache, shared by all instances; the Context argument is
 * unused.
 */
package com.pelletia.hbyt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存。所有实例共用同一个缓存。
 */
public class ImageMemoryCache {

	/**
	 * Without a sizeOf override LruCache counts entries, so it holds 20 bitmaps and evicts the
	 * least recently used.
	 */
	private static LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(20);

	public ImageMemoryCache(Context context) {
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
		sCache.put(url, bitmap);
	}
}

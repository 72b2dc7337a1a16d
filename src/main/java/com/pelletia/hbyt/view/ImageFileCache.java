/*
 * Caches bitmaps as PNG files in AppConfig.IMAGE_SD_CACHE_PATH. Each file is named from its URL,
 * so getImage and saveBitmap must receive the same URL string.
 */
package com.pelletia.hbyt.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelletia.hbyt.AppConfig;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片文件缓存，保存在SD卡的图片缓存目录下，文件名由图片地址得来。
 */
public class ImageFileCache {

	/**
	 * 从缓存文件中取图片，没有时返回null
	 */
	public Bitmap getImage(String url) {
		File file = new File(AppConfig.IMAGE_SD_CACHE_PATH, convertUrlToFileName(url));
		if (file.exists()) {
			// decodeFile gives null for a file it cannot decode.
			return BitmapFactory.decodeFile(file.getPath());
		}
		return null;
	}

	/**
	 * 把图片保存到缓存文件
	 */
	public void saveBitmap(Bitmap bitmap, String url) {
		File dir = new File(AppConfig.IMAGE_SD_CACHE_PATH);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir,
					convertUrlToFileName(url)));
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String convertUrlToFileName(String url) {
		return url.replaceAll("[^0-9a-zA-Z._-]", "_") + ".cach";
	}
}

/*
 * Writes a bitmap as a JPEG at quality 90 into a file whose name is built from the image URL; a
 * null bitmap writes nothing, and write errors are only printed.
 */
package com.pelletia.hbyt.weibo.util;

import android.graphics.Bitmap;

import com.pelletia.hbyt.util.ConstantUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 微博图片的本地缓存
 */
public class FileUtils {

	/**
	 * 保存图片到本地，路径与ContentAsyncImgLoader读取的路径一致
	 * @param bm 图片，为null时不保存
	 * @param imageURL 图片地址
	 */
	public static void saveBitmap(Bitmap bm, String imageURL) {
		if (bm == null) {
			return;
		}
		File f = new File(ConstantUtils.WEIBO_TEMPPHOTO + "," + imageURL + ".JPEG");
		// Missing parent folders are made first, as opening the output stream would fail without
		// them.
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

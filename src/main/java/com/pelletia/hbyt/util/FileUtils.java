/*
 * Deletes a file or a whole directory tree depth-first, emptying each directory before deleting
 * it, because File.delete fails on a directory that still has entries.
 */
package com.pelletia.hbyt.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 删除文件，若为文件夹则连同其中内容一并删除
	 * @param file
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				deleteFile(f);
			}
		}
		file.delete();
	}
}

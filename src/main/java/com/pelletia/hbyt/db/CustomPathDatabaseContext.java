/*
 * Context wrapper that sends database file lookups to dirPath and creates that directory on each
 * call. All other calls pass through to the wrapped context.
 */
package com.pelletia.hbyt.db;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * 将数据库文件保存在指定目录下的Context
 */
public class CustomPathDatabaseContext extends ContextWrapper {

	private String dirPath;

	public CustomPathDatabaseContext(Context base, String dirPath) {
		super(base);
		this.dirPath = dirPath;
	}

	@Override
	public File getDatabasePath(String name) {
		File dir = new File(dirPath);
		dir.mkdirs();
		return new File(dir, name);
	}
}

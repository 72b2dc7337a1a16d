package com.pelletia.avalidations;

import android.content.Context;

import com.pelletia.avalidations.utils.ValidationUtil;

/**
 * ValidationExecutor
 * 
 * 验证执行器
 */
public abstract class ValidationExecutor extends ValidationUtil {
	/**
	 * 具体执行的验证：如文字不能为空等验证方法在这个方法里实现
	 * @param context
	 * @param currentValue 当前编辑框中的字符串
	 * @return 验证成功返回true，否则返回false
	 */
	public abstract boolean doValidate(final Context context,final String currentValue);
}

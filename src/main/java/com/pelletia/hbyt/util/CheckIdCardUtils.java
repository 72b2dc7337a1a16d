/*
 * Reads the gender digit of an ID number: index 14 when the length is 15, index 16 for any other
 * length, so any other string needs at least 17 characters.
 */
package com.pelletia.hbyt.util;

/**
 * 根据身份证号获取信息
 */
public class CheckIdCardUtils {

	/**
	 * 根据身份证号获取性别：18位取第17位，15位取第15位，奇数为男，偶数为女
	 * @param idCard
	 * @return "男"或"女"
	 */
	public static String getGenderByIdCard(String idCard) {
		char c = idCard.length() == 15 ? idCard.charAt(14) : idCard.charAt(16);
		if ((c - '0') % 2 != 0) {
			return "男";
		} else {
			return "女";
		}
	}
}

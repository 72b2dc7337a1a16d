/*
 * Checks a 15- or 18-character ID number in a fixed order: length, digits, birth date, province
 * prefix, then the check character of 18-character numbers. It returns the string "true" or the
 * reason for the first check that fails. Both lengths are first brought to one 17-digit body, so
 * every later step uses the same indexes.
 */
package com.pelletia.hbyt.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号码验证
 */
public class IdCardValidationUtils {

	/** 省、自治区、直辖市代码 */
	private static final String AREA_CODES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
			+ "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

	/** 18位身份证前17位的加权因子 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** 校验码 */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 验证身份证号码（15位或18位）
	 * @param idStr 身份证号码
	 * @return 有效时返回"true"，否则返回错误原因
	 * @throws ParseException
	 */
	public static String IDCardValidate(String idStr) throws ParseException {
		if (idStr.length() != 15 && idStr.length() != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		// 15位号码补全年份前两位，以便统一处理
		String ai;
		if (idStr.length() == 18) {
			ai = idStr.substring(0, 17);
		} else {
			// For 15 characters, "19" goes after the six leading digits, so ai is always 17 digits
			// long and the birth date always sits at indexes 6 to 13.
			ai = idStr.substring(0, 6) + "19" + idStr.substring(6, 15);
		}
		if (!ai.matches("\\d+")) {
			return "身份证15位号码都应为数字，18位号码除最后一位外都应为数字";
		}

		// 出生日期
		String birthday = ai.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date birth = format.parse(birthday);
		// SimpleDateFormat is lenient by default, so 19900230 parses as 2 March 1990; formatting
		// it back gives 19900302, and the mismatch rejects the date.
		if (!format.format(birth).equals(birthday)) {
			return "身份证生日无效";
		}
		if (Integer.parseInt(birthday.substring(0, 4)) < 1900 || birth.after(new Date())) {
			return "身份证生日不在有效范围";
		}

		// 地区码
		if (AREA_CODES.indexOf("," + ai.substring(0, 2) + ",") < 0) {
			return "身份证地区编码错误";
		}

		// 18位号码的校验码
		if (idStr.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (ai.charAt(i) - '0') * WEIGHTS[i];
			}
			// Each of the 17 digits is multiplied by its weight, and the sum modulo 11 indexes
			// CHECK_CODES, so a remainder of 2 requires 'X'.
			char check = CHECK_CODES.charAt(sum % 11);
			// Upper-casing lets a lowercase x pass.
			if (Character.toUpperCase(idStr.charAt(17)) != check) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "true";
	}
}

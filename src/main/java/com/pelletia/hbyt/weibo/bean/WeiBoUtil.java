/*
 * Turns the age of a date into a coarse Chinese relative-time label.
 */
package com.pelletia.hbyt.weibo.bean;

import java.util.Calendar;
import java.util.Date;

public class WeiBoUtil {
	
	/**
	 * Each threshold is a strict greater-than in milliseconds, checked from largest down. For
	 * example, two hours is 7,200,000 ms, above 3,600,000 but not above 18,000,000, so it gives
	 * "1小时前". A difference of one minute or less, or a negative one from a future date, gives
	 * "刚刚".
	 */
	public  static String getTimeDiff(Date tweetDate) {
		String tempStr = "刚刚";
		long tempTime = Calendar.getInstance().getTime().getTime()- tweetDate.getTime();
		if (tempTime > 24 * 60 * 60 * 1000) {// 大于1天
			tempStr = "1天前";
		} else if (tempTime > 5 * 60 * 60 * 1000) {// 大于5小时
			tempStr = "5小时前";
		} else if (tempTime > 60 * 60 * 1000) {// 大于1小时
			tempStr = "1小时前";
		} else if (tempTime > 30 * 60 * 1000) {// 大于30分钟
			tempStr = "30分钟前";
		} else if (tempTime > 15 * 60 * 1000) {// 大于15分钟
			tempStr = "15分钟前";
		} else if (tempTime > 5 * 60 * 1000) {// 大于5分钟
			tempStr = "5分钟前";
		} else if (tempTime > 1* 60 * 1000) {// 大于1分钟
			tempStr = "1分钟前";
		} else {
			tempStr = "刚刚";
		}
		return tempStr;
}
}

/*
 * Formats values for display in Chinese. It gives how long ago a timestamp was, and numbers with
 * two decimals, shortened with 万 or 亿 for large values.
 */
package com.evritec.sifa.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class StringUtil {
	
	public static String getTimeDelayText(long now,long timestamp) {
		String value = null;
		long delay = now - timestamp;
		// Each branch divides the millisecond gap further. A gap under one second, or a timestamp
		// in the future, gives 刚刚.
		if((delay / 1000) <= 0) {
			value = "刚刚";
		}else if(((delay / 1000) / 60) <= 0) {
			value = ((delay / 1000)) + "秒前";
		}else if((((delay / 1000) / 60) / 60) <= 0) {
			value = (((delay / 1000) / 60)) + "分钟前";
		}else if(((((delay / 1000) / 60) / 60) / 24) <= 0) {
			value = ((((delay / 1000) / 60) / 60)) + "小时前";
		}else if(((((delay / 1000) / 60) / 60) / 24) < 2) {
			value = "昨天";
		}else if(((((delay / 1000) / 60) / 60) / 24) < 3) {
			value = "前天";
		}else if((((((delay / 1000) / 60) / 60) / 24)/30) <= 0) {
			value = (((((delay / 1000) / 60) / 60) / 24)) + "天前";
		}else if((((((delay / 1000) / 60) / 60) / 24)/365) <= 0) {
			Date date = new Date(timestamp);
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.CHINA);
			value = sdf.format(date);
		}else if((((((delay / 1000) / 60) / 60) / 24)/365) > 0) {
			value = (((((delay / 1000) / 60) / 60) / 24)/365) + "年前";
		}
		return value;
	}
	
	public static String numberFormat(float number) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(number);
	}
	
	public static String shortNumberFormat(float num) {
		String value = null;
		// For example, 123456789 gives "1.23亿" and 56000 gives "5.60万". Smaller values keep the
		// float's own text, such as "999.0".
		if((num / 100000000) >= 1) {
			value = numberFormat(num / 100000000) + "亿";
		}else if((num / 10000) >= 1) {
			value = numberFormat(num / 10000) + "万";
		}else {
			value = num + "";
		}
		return value;
	}
}

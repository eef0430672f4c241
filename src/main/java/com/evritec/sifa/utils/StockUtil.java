/*
 * Date helpers for stock times, fixed to GMT+8. They provide date and date-time formatters, and
 * the minute offset of a time from 09:30 on a given day.
 */
package com.evritec.sifa.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class StockUtil {
	
	private static final TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");

	private static TimeZone getTimeZone() {
		return timeZone;
	}

	public static SimpleDateFormat getDateTimeFormat() {
		// The pattern has no separator between date and time, so it parses a date string and a
		// time string joined directly, as getMinuteDiff passes them.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.CHINA);
		format.setTimeZone(getTimeZone());
		return format;
	}
	
	public static SimpleDateFormat getDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd" ,Locale.CHINA);
		format.setTimeZone(getTimeZone());
		return format;
	}
	
	public static int getMinuteDiff(String dateStr,String time) {
		int minuteDiff = 0;
		try {
			Date datetime = getDateTimeFormat().parse(dateStr + time);
			Date beginTime = getDateTimeFormat().parse(dateStr + "09:30:00");
			// For example, "10:15:00" gives 45. A time before 09:30 gives a negative value, and a
			// parse failure gives 0.
			minuteDiff = (int) (datetime.getTime() - beginTime.getTime()) / 60 / 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return minuteDiff;
	}
	
	public static int getStockTimesCount() {
		return 242;
	}
}

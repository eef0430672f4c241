/*
 * Stores, per id, the time of the last refresh in the default SharedPreferences, and turns the
 * time since then into an "updated ... ago" text. A single shared instance is used. getInstance
 * sets the id that getUpdatedDate and recordUpdateDate both read, so call it with the right id
 * right before either one.
 */
package com.evritec.sifa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evritec.sifa.R;

public class RecordUpdateDateUtils {
	/**
	 * This is static and overwritten by every getInstance call, so all callers share whichever id
	 * was set last.
	 */
	private static String mId = "default";
	private SharedPreferences preferences;
	private long lastUpdateTime;
	private static RecordUpdateDateUtils recordUpdateDateUtils = new RecordUpdateDateUtils();

	public static RecordUpdateDateUtils getInstance(String id) {
		mId = id;
		return recordUpdateDateUtils;
	}

	public String getUpdatedDate(Context context) {
		return recordUpdateDateUtils.refreshUpdatedAtValue(context);
	}

	private String refreshUpdatedAtValue(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String updateAtValue;
		// The key is "updated_at" plus the id. A value of -1 means no refresh has been recorded
		// for that id.
		lastUpdateTime = preferences.getLong("updated_at" + mId, -1);
		long currentTime = System.currentTimeMillis();
		long timePassed = currentTime - lastUpdateTime;
		long oneMinute = 60 * 1000;
		long oneHour = 60 * oneMinute;
		long oneDay = 24 * oneHour;
		// A month counts as 30 days and a year as 360, so 400 days passed reads as 1 year.
		long oneMonth = 30 * oneDay;
		long oneYear = 12 * oneMonth;

		if (lastUpdateTime == -1) {
			updateAtValue = context.getResources().getString(
					R.string.refresh_never_attached);

		} else if (timePassed < 0) {
			// A stored time later than now gets an error text instead of a negative age.
			updateAtValue = context.getResources().getString(
					R.string.refresh_time_error);

		} else if (timePassed < oneMinute) {
			updateAtValue = context.getResources().getString(
					R.string.refresh_seconds_ago);

		} else if (timePassed < oneHour) {
			// Units are truncated, so 150 s passed gives 2 minutes. Every bucket from minutes to
			// years fills the same refresh_minutes_ago format with its own unit suffix.
			long minutes = (timePassed / oneMinute);
			String value = minutes + "分钟";
			updateAtValue = String.format(context.getResources().getString(
					R.string.refresh_minutes_ago), value);

		} else if (timePassed < oneDay) {
			long hours = (timePassed / oneHour);
			String value = hours + "小时";
			updateAtValue = String.format(context.getResources().getString(
					R.string.refresh_minutes_ago), value);

		} else if (timePassed < oneMonth) {
			long days = (timePassed / oneDay);
			String value = days + "天";
			updateAtValue = String.format(context.getResources().getString(
					R.string.refresh_minutes_ago), value);

		} else if (timePassed < oneYear) {
			long months = (timePassed / oneMonth);
			String value = months + "个月";
			updateAtValue = String.format(context.getResources().getString(
					R.string.refresh_minutes_ago), value);
		} else {
			long years = (timePassed / oneYear);
			String value = years + "年";
			updateAtValue = String.format(context.getResources().getString(
					R.string.refresh_minutes_ago), value);
		}
		return updateAtValue;
	}

	public void recordUpdateDate(Context context) {
		recordUpdateDateUtils.finishRefreshing(context);
	}

	/**
	 * Saves the current time under the key for the id that was set last.
	 */
	private void finishRefreshing(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences
				.edit()
				.putLong("updated_at" + mId, System.currentTimeMillis())
				.apply();
	}
}

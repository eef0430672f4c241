/*
 * Reads and writes a few app settings in the private SharedPreferences file "SIFA": the jpush_code
 * string, the stock version, the default user and two boolean flags. Every write uses an editor
 * with apply(). apply() updates the in-memory values at once and saves to disk in the background,
 * so a read right after a save already sees the new value.
 */
package com.evritec.sifa.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesUtil {

	public static String getJPushCode(final Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        // Gives an empty string until a code has been saved.
        return preferences.getString("jpush_code", "");
    }
	
	public static void saveJPushCode(final Context context, String jpush_code) {
        saveString(context, "jpush_code", jpush_code);
    }
	
	public static String getStockVersion(final Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        // Gives "0" until a version has been saved.
        return preferences.getString("stock_version", "0");
    }
	
	public static void saveStockVersion(final Context context, String stock_version) {
        saveString(context, "stock_version", stock_version);
    }
	
	public static String getDefaultUser(final Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        // Falls back to "default_user" when nothing is stored.
        return preferences.getString("user_default", "default_user");
    }
	
	public static void saveDefaultUser(final Context context, String stock_version) {
        saveString(context, "user_default", stock_version);
    }
	
	public static void saveFirst(final Context context,boolean isFirst) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean("first", isFirst);
        editor.apply();
    }
	
	public static void saveInitStock(final Context context,boolean isInitStock) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean("init_stock", isInitStock);
        editor.apply();
    }
	
	/**
	 * Gives false until saveInitStock(true) has run.
	 */
	public static boolean getInitStock(final Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getBoolean("init_stock", false);
    }
	
	/**
	 * The string setters share this helper. Each call opens a new editor and applies one key.
	 */
	private static void saveString(final Context context, String name, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(name, value);
        editor.apply();
    }
	
	private static SharedPreferences getSharedPreferences(Context context) {
        // Every getter and setter goes through this same file name and mode. MODE_PRIVATE makes
        // the file readable only by this app.
        return context.getSharedPreferences("SIFA", Context.MODE_PRIVATE);
    }
	
	private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.edit();
    }
}

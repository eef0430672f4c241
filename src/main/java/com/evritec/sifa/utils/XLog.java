package com.evritec.sifa.utils;

import android.util.Log;

/**
 * Log wrapper. Debug and info output can be switched off with DEBUG; errors are always logged.
 */
public final class XLog {

    public static boolean DEBUG = true;

    private XLog() {
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

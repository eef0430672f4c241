package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig: not the real SDK. Configuration calls
 * are no-ops.
 */
public class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    public static void enableEncrypt(boolean enable) {
    }

    public static void setAppkey(Context context, String appKey) {
    }
}

package com.evritec.sifa.utils;

import android.content.Context;

/**
 * Unit conversion for layout sizes.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}

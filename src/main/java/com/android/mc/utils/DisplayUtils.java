/*
 * Converts dp to whole pixels by screen density, rounding half up: 3 dp at density 1.5 gives 5.
 */
package com.android.mc.utils;

import android.content.Context;

/**
 * dp to px.
 */
public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}

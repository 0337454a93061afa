package com.android.mc.util;

import android.content.Context;

/**
 * dp to px.
 */
public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}

package com.android.mc.comp.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp to px along one axis (xdpi for widths, ydpi for heights).
 */
public class DensityUtil {

    public static int widthDpToPx(Context context, float dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dp * dm.xdpi / DisplayMetrics.DENSITY_DEFAULT + 0.5f);
    }

    public static int heightDpToPx(Context context, float dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dp * dm.ydpi / DisplayMetrics.DENSITY_DEFAULT + 0.5f);
    }
}

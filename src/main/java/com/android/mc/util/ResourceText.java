package com.android.mc.util;

import com.android.mc.app.AppContext;

/**
 * Reads strings and colours from the application's resources.
 */
public class ResourceText {

    public static String getString(int id) {
        return AppContext.context.getResources().getString(id);
    }

    /** Formatted string, the args fill the %s/%d of the resource. */
    public static String getString(int id, Object... args) {
        return AppContext.context.getResources().getString(id, args);
    }

    public static int getColor(int id) {
        return AppContext.context.getResources().getColor(id);
    }
}

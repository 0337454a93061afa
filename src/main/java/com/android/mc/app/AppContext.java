package com.android.mc.app;

import android.content.Context;

/**
 * Static application context of the mc library. The application sets it at start-up
 * (AppContextHolder.init fills all three).
 */
public class AppContext {
    public static Context context;
    public static Context appContext;
    public static Context instance;
}

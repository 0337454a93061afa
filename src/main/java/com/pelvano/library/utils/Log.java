/*
 * Adapter with android.util.Log method names that forward to Logger. v and d both log at debug
 * level, i at info and e at error.
 */
package com.pelvano.library.utils;

import com.pelvano.library.util.Logger;

/**
 * Log calls in the android.util.Log shape, written through Logger.
 */
public class Log {

    public static void v(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.logError(tag, msg);
    }
}

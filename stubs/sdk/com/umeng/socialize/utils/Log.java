// Stand-in for Umeng social (com.umeng.socialize.utils.Log): logs when the debug switch g.b is on.
package com.umeng.socialize.utils;

public class Log {
    public static void i(String tag, String msg) {
        if (g.b) {
            android.util.Log.i(tag, msg);
        }
    }
}

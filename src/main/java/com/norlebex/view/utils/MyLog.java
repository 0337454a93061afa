package com.norlebex.view.utils;

import android.util.Log;

/**
 * Log facade of the classroom app; DEBUG off silences i/d (errors are always logged).
 */
public class MyLog {

	public static boolean DEBUG = true;

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg + "");
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg + "");
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg + "");
	}
}

package com.pelvano.libs.ucpaas.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

/**
 * Device helpers.
 */
public class AndroidUtil {

	/** true on a tablet: the screen layout is LARGE or bigger */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** the device's ANDROID_ID, "" when there is none */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}

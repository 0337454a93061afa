package com.pelvano.libs.business;

import android.os.Build;

/**
 * The device, as sent with login, register and the device upload. AppStartup.init fills it again.
 */
public class DeviceInfo {
	public static String model = Build.MODEL;
	public static String manufacturer = Build.MANUFACTURER;
	public static String version = Build.VERSION.RELEASE;
	public static String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
	public static String systemVersion = "Android " + Build.VERSION.RELEASE;
}

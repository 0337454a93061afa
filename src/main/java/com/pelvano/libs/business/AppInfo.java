package com.pelvano.libs.business;

/**
 * The running app, filled at start-up (MainApplication, AppStartup).
 */
public class AppInfo {
	public static String versionName;
	public static String umengAppKey;
	public static String deviceModel;
	public static String systemVersion;
}

package com.pelvano.libs.business;

/**
 * Versions sent with the signed requests.
 */
public class AppConfig {
	public static String apiVersion = BusinessConfig.API_VERSION;
	/** Read when first used, after MainApplication has set AppInfo.versionName. */
	public static String appVersion = AppInfo.versionName;
}

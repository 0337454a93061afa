package com.android.mc.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.android.mc.app.AppContext;

import java.util.regex.Pattern;

/**
 * Facts about the device and the installed app: version, channel (manifest meta-data), screen
 * class, ids, phone number check.
 */
public class PhoneUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** Height of the classroom's top bar, measured by the classroom screen. */
    public static int topBarHeight;

    /** Value of a meta-data entry of the application in the manifest; null if absent. */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(name) == null) {
                return null;
            }
            return String.valueOf(info.metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Umeng app key, from the manifest meta-data UMENG_APPKEY. */
    public static String getUmengAppKey() {
        return getMetaData(AppContext.context, "UMENG_APPKEY");
    }

    /** The channel the app was published to (meta-data UMENG_CHANNEL). */
    public static String getAppSource(Context context) {
        return getMetaData(context, "UMENG_CHANNEL");
    }

    /** Version of the server API the app speaks (meta-data API_VERSION). */
    public static String getApiVersion(Context context) {
        return getMetaData(context, "API_VERSION");
    }

    /** The partner ("ao") build: its channel name starts with "ao". */
    public static boolean isAoApp(Context context) {
        String channel = getAppSource(context);
        return channel != null && channel.toLowerCase().startsWith("ao");
    }

    /** The "aou" partner channel, which shows its own logo. */
    public static boolean isAouChannel(Context context) {
        String channel = getAppSource(context);
        return channel != null && channel.toLowerCase().startsWith("aou");
    }

    /** Pages opened inside the partner app get "app=ao". */
    public static boolean isAppClient(Context context) {
        return isAoApp(context);
    }

    /** The partner build leaves out the teacher market (find teacher). */
    public static boolean isRestrictedDevice(Context context) {
        return isAoApp(context);
    }

    /** The partner build leaves out follow and invite. */
    public static boolean isFeatureRestricted(Context context) {
        return isAoApp(context);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Large or extra-large screens count as tablets. */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    /** Tablets are the "special" devices (other links and ids). */
    public static boolean isSpecialDevice(Context context) {
        return isTablet(context);
    }

    public static boolean check(Context context) {
        return isTablet(context);
    }

    /** Maker and model, e.g. "Xiaomi MI 6". */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** Model and Android version, e.g. "MI 6,8.0.0". */
    public static String getPhoneInfo(Context context) {
        return Build.MODEL + "," + Build.VERSION.RELEASE;
    }

    /** The device's id (ANDROID_ID). */
    public static String getDeviceId() {
        return Settings.Secure.getString(AppContext.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceNum() {
        return getDeviceId();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Mainland mobile number: 11 digits starting 13-19. */
    public static boolean isValidPhone(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    public static boolean isMobileNumber(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isMobileNo(String phone) {
        return isValidPhone(phone);
    }
}

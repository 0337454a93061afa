package com.pelvano.library.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.android.mc.app.AppContext;
import com.pelvano.libs.im.model.domain.DeviceInfo;
import com.pelvano.libs.im.model.domain.SettingInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide state of the app: the application context, screen size, and the classroom
 * session flags.
 */
public class AppContextHolder {
    public static Context context;
    public static Context appContext;
    /** The client type the app runs as (ClientTypeEnum name). */
    public static String clientType;

    public static int screenWidth;
    public static int screenHeight;
    public static boolean isLargeScreen;

    /** Set when the schedule must be loaded again when it is shown. */
    public static boolean needRefresh;

    /** Device phone info (model, version), set by the main screen. */
    public static String phoneInfo;

    // classroom session
    /** Camera/microphone settings of each user in the room, by user id. */
    public static Map<String, SettingInfo> settingInfos = new HashMap<String, SettingInfo>();
    /** Devices of the users in the room. */
    public static List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
    public static boolean isKickedOut;
    public static boolean isNetworkAvailable = true;
    public static boolean isLessonStarted;

    /** Keeps the application context (here and in the mc library's AppContext) and the screen size. */
    public static void init(Context ctx, String type) {
        context = ctx.getApplicationContext();
        appContext = context;
        clientType = type;
        AppContext.context = context;
        AppContext.appContext = context;
        AppContext.instance = context;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        isLargeScreen = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }
}

// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent); records nothing, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    /** Scenario passed to UMAnalyticsConfig. */
    public enum EScenarioType {
        E_UM_NORMAL
    }

    /** Start-up settings: app key, channel, scenario, crash capture. */
    public static class UMAnalyticsConfig {
        public final Context context;
        public final String appKey;
        public final String channelId;
        public final EScenarioType scenarioType;
        public final boolean catchCrash;

        public UMAnalyticsConfig(Context context, String appKey, String channelId, EScenarioType scenarioType, boolean catchCrash) {
            this.context = context;
            this.appKey = appKey;
            this.channelId = channelId;
            this.scenarioType = scenarioType;
            this.catchCrash = catchCrash;
        }
    }

    private static boolean debugMode;

    /** setDebugMode in the SDK (ProGuard name e). */
    public static void e(boolean debug) {
        debugMode = debug;
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

/*
 * Application object that keeps a static instance and installs MultiDex before its onCreate runs.
 * onCreate sets up image loading, push with a notification click handler, the library context
 * holder and several start-up loaders. It keeps the list of live activities that BaseActivity adds
 * to and removes from, and exitApp uses that list to finish each one before ending the process. It
 * also offers a scan of installed packages by name.
 */
package com.pelvano.student.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.android.mc.app.AppContext;
import com.android.mc.util.PhoneUtils;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.library.model.enums.ClientTypeEnum;
import com.pelvano.libs.business.AppInfo;
import com.pelvano.student.push.BusEvent;
import com.pelvano.student.config.umeng.ConfigLoader;
import com.pelvano.student.common.init.AppInitializer;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends com.norlebex.MyApplication {
    private static MainApplication instance;

    public static final String TYPE_ONE = "1";

    public static final String MSG_FEEDBACK_HINT = "请输入您的宝贵意见";
    public static final String MSG_NO_COURSE_HINT = "没有查到课件哦,自动返回中...";
    public static final String MSG_NO_SD_CARD = "SD卡不存在";
    public static final String MSG_FILE_ERROR = "文件错误";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static String serverHost = "classroom-test.example";
    public static int serverPort = 5122;

    private PushAgent pushAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getInstance returns this object to the rest of onCreate and to every
        // activity.
        instance = this;
        AppContext.context = this;


        {
            //图片加载设置
            final ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
            //设置缓存配置
            builder.discCacheSize(50 * 1024 * 1024);
            builder.discCacheFileCount(1000);
            builder.threadPoolSize(10);
            // 设置UIL缓存策略
            builder.memoryCache(new WeakMemoryCache());
            ImageLoaderConfiguration configuration = builder.build();
            ImageLoader.getInstance().init(configuration);
            // pushAgent is assigned here and used again below to set the notification click
            // handler, so this block has to run first.
            pushAgent = PushAgent.getInstance(this);

            pushAgent.enable();//程序启动时，使用用户离线推送
        }
        AppContextHolder.init(this, ClientTypeEnum.student.name());



        AppStartup.init();

        BusEvent notificationHandler = new BusEvent();
        pushAgent.setNotificationClickHandler(notificationHandler);//从通知中获取的自定义信息回调

        AppInfo.versionName = PhoneUtils.getVersionName(this);
        AppInfo.umengAppKey = PhoneUtils.getUmengAppKey();


        AppInitializer.init(getApplicationContext());

        ConfigLoader.load(this);
        Logger.init();
    }


    /**
     * Starts Umeng analytics for the app as a whole, with the manifest's channel.
     */
    public void initUmeng() {
        String channel = PhoneUtils.getMetaData(this, "UMENG_CHANNEL");
        // Unlike BaseActivity.initUmeng, this reads no packer market, and a null meta-data value
        // becomes AppDefault.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, PhoneUtils.getUmengAppKey(), channel == null ? "AppDefault" : channel, MobclickAgent.EScenarioType.E_UM_NORMAL, true));
    }

    public void disablePush() {
        pushAgent.disable();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this);
    }

    /**
     * Compares each installed package name with packageName, ignoring case, and stops at the first
     * match; an empty list gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        final PackageManager packageManager = context.getPackageManager();
        final List<PackageInfo> appList = packageManager.getInstalledPackages(0);
        for (int i = 0; i < appList.size(); i++) {
            if (appList.get(i).packageName.equalsIgnoreCase(packageName)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    /**
     * Returns the object set in onCreate; if none is set yet, it creates and stores a new
     * MainApplication.
     */
    public static MainApplication getInstance() {
        if (instance == null) {
            instance = new MainApplication();
        }
        return instance;
    }

    /**
     * Entries are added by BaseActivity.onCreate and removed by its onDestroy.
     */
    private List<Activity> activities = new ArrayList<Activity>();//管理app中存在的所有activity

    public void registerActivity(Activity activity) {
        activities.add(activity);
    }

    public void unregisterActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes each registered activity, then System.exit(0) ends the process.
     */
    public void exitApp() {
        for (Activity activity : activities) {
            activity.finish();
        }
        System.exit(0);
    }
}

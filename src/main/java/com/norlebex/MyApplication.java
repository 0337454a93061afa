/*
 * Starts ConnectionService, initializes xUtils, and installs MyCrashHandler as the process's
 * default uncaught exception handler on application start.
 */
package com.norlebex;

import android.app.Application;
import android.content.Intent;

import com.norlebex.server.ConnectionService;

import org.xutils.x;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        startService(new Intent(MyApplication.this, ConnectionService.class));
        x.Ext.init(this);
        //统一管理全局系统级别的异常  收集异常日志
        MyCrashHandler myCrashHandler = MyCrashHandler.getInstanceMyCrashHandler();
        myCrashHandler.init(getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(myCrashHandler);
    }
}

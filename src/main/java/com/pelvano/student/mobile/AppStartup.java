package com.pelvano.student.mobile;

import android.os.Build;

import com.pelvano.libs.business.AppInfo;
import com.pelvano.libs.business.DeviceInfo;

/**
 * Fills the device description that login, register and the device upload send
 * (DeviceInfo / AppInfo), from android.os.Build.
 */
public class AppStartup {

    public static void init() {
        DeviceInfo.model = Build.MODEL;
        DeviceInfo.manufacturer = Build.MANUFACTURER;
        DeviceInfo.version = Build.VERSION.RELEASE;
        DeviceInfo.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        DeviceInfo.systemVersion = "Android " + Build.VERSION.RELEASE;
        AppInfo.deviceModel = DeviceInfo.deviceModel;
        AppInfo.systemVersion = DeviceInfo.systemVersion;
    }
}

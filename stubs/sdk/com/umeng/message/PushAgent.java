// Stand-in for Umeng push (com.umeng.message.PushAgent); keeps its settings, shows and receives nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    private boolean enabled;
    private String resourcePackageName;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent(Context context) {
        this.resourcePackageName = context.getPackageName();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    /** Alias binding; no push server here, so the alias is only accepted. */
    public boolean setAlias(String alias, String type) {
        return enabled;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }
}

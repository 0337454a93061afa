package com.android.mc.app;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the open activities: add on create, finishTop on leave, exitApp closes them all.
 */
public class ActivityStack {
    private static final Stack<Activity> activities = new Stack<Activity>();

    public static void add(Activity activity) {
        activities.remove(activity);
        activities.push(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes the activity on top of the stack and drops it. */
    public static void finishTop() {
        if (!activities.isEmpty()) {
            Activity top = activities.pop();
            if (!top.isFinishing()) {
                top.finish();
            }
        }
    }

    /** Finishes every activity on the stack. */
    public static void exitApp() {
        while (!activities.isEmpty()) {
            Activity activity = activities.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

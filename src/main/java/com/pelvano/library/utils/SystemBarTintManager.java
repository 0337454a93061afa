/*
 * On API 19+ windows flagged translucent status, the constructor adds a hidden view of status-bar
 * height at the top of the decor view, and the two setters show it and colour it. On any other
 * window no view is made and both setters do nothing.
 */
package com.pelvano.library.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar: a view of the status bar's height laid over
 * the top of the window's decor view.
 */
public class SystemBarTintManager {
    private final Activity activity;
    private View statusBarTintView;
    private boolean statusBarAvailable;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
        // FLAG_TRANSLUCENT_STATUS exists from API 19; below that statusBarAvailable stays false.
        if (Build.VERSION.SDK_INT >= 19) {
            int flags = activity.getWindow().getAttributes().flags;
            statusBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        }
        // The window flag is read only once, here, so setting it after construction has no effect
        // on this instance.
        if (statusBarAvailable) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            statusBarTintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            params.gravity = Gravity.TOP;
            statusBarTintView.setLayoutParams(params);
            // The view starts GONE, so setStatusBarTintEnabled(true) is needed before the tint
            // shows.
            statusBarTintView.setVisibility(View.GONE);
            // The view is added last, so it draws above the decor view's other children.
            decorView.addView(statusBarTintView);
        }
    }

    private int getStatusBarHeight() {
        // Looks up the framework's status_bar_height dimension by name; an id of 0 means it does
        // not exist.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (statusBarAvailable) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (statusBarAvailable) {
            statusBarTintView.setBackgroundResource(res);
        }
    }
}

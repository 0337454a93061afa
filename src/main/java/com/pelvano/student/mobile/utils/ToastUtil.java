/*
 * Shows short toasts through one static Toast, made on first use with the application context.
 * Later calls only change its text and show it again.
 */
package com.pelvano.student.mobile.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; one toast is reused so quick repeats replace each other.
 */
public class ToastUtil {
    private static Toast toast;

    public static void show(Context context, String text) {
        if (toast == null) {
            // The application context lets the cached toast outlive the screen that first showed
            // it.
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }
}

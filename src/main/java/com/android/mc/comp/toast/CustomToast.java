package com.android.mc.comp.toast;

import android.content.Context;

/**
 * One-off toast of the same look as ToastView.
 */
public class CustomToast extends ToastView {

    public CustomToast(Context context) {
        super(context);
    }
}

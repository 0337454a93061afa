package com.android.mc.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * View/keyboard helpers for activities.
 */
public class ActivityUtils {

    /** Hides the soft keyboard opened for the window of the given view. */
    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(View view, Context context) {
        hideSoftInput(view, context);
    }

    /** Redraws the view and lays it out again. */
    public static void refresh(View view, Context context) {
        view.invalidate();
        view.requestLayout();
    }
}

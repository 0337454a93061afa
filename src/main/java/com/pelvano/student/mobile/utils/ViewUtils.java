/*
 * Offers one shared instance with helpers that set a view's layout width and height, and helpers
 * that measure a view's natural size with no limits. setSize and setWidth both pass straight to
 * setViewSize.
 */
package com.pelvano.student.mobile.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Measures views and sets their size in code. A width or height of 0 leaves that side as it is.
 */
public class ViewUtils {
    private static ViewUtils instance;

    public static synchronized ViewUtils getInstance() {
        if (instance == null) {
            instance = new ViewUtils();
        }
        return instance;
    }

    public void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that is not yet in a layout has no params, so a wrap-content pair is made and the
        // size can still be set.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Zero skips that side, so 0 can never set a size of zero pixels. Negative values such as
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through unchanged.
        if (width != 0) {
            params.width = width;
        }
        if (height != 0) {
            params.height = height;
        }
        // Setting the params again, even when it is the same object, asks for a new layout so that
        // the change shows.
        view.setLayoutParams(params);
    }

    public void setSize(View view, int width, int height) {
        setViewSize(view, width, height);
    }

    public void setWidth(View view, int width, int height) {
        setViewSize(view, width, height);
    }

    public int measureWidth(View view) {
        // UNSPECIFIED on both sides gives the size the view wants with no parent limit, so the
        // result may be wider or taller than the screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    public int measureHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}

package com.android.mc.comp.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup that shows a content view next to an anchor; a touch outside closes it.
 */
public class CommonPopupWindow extends PopupWindow {
    public CommonPopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setContent(View view) {
        setContentView(view);
    }

    /**
     * Shows the popup below (Gravity.BOTTOM) or above (Gravity.TOP) the anchor, with the given
     * height in px.
     */
    public void showAtView(View anchor, int gravity, int height) {
        setHeight(height);
        if (gravity == Gravity.TOP) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - height);
        } else {
            showAsDropDown(anchor);
        }
    }
}

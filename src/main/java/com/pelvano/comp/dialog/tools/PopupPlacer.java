package com.pelvano.comp.dialog.tools;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Places the tool popups next to their button.
 */
class PopupPlacer {

    /** Above the anchor for Gravity.TOP, below it otherwise; centred on it. */
    static void show(PopupWindow popup, int gravity, View anchor) {
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + anchor.getWidth() / 2 - width / 2;
        int y = gravity == Gravity.TOP ? location[1] - height : location[1] + anchor.getHeight();
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }
}

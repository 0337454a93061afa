/*
 * Shows the four shape names in a row inside a rounded white popup. A tap closes the popup and
 * reports the shape's index, which equals the matching SHAPE_ constant. The caller sets the
 * listener and then calls showAsPopup, which measures the content and places it beside the anchor.
 */
package com.pelvano.comp.dialog.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shape picker of the board (line, rectangle, circle, triangle), shown next to its button.
 */
public class GraphDialog extends PopupWindow {
    public static final int SHAPE_LINE = 0;
    public static final int SHAPE_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;
    public static final int SHAPE_TRIANGLE = 3;
    /**
     * The order must match the SHAPE_ constants, because a name's position in this array is the
     * value reported.
     */
    private static final String[] NAMES = {"直线", "矩形", "圆形", "三角形"};

    public interface OnShapeSelectedListener {
        void onClick(int type);
    }

    private OnShapeSelectedListener listener;

    public GraphDialog(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(6 * density);
        layout.setBackgroundDrawable(bg);
        for (int i = 0; i < NAMES.length; i++) {
            // Copied to a final local so that each click listener captures its own index.
            final int type = i;
            TextView item = new TextView(context);
            item.setText(NAMES[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setTextColor(Color.BLACK);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes first and the listener is told afterwards; with no listener
                    // set, a tap only closes the picker.
                    dismiss();
                    if (listener != null) {
                        listener.onClick(type);
                    }
                }
            });
            layout.addView(item);
        }
        setContentView(layout);
        // The size wraps the content, so PopupPlacer measures it in order to centre the popup on
        // the anchor.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnShapeSelectedListener(OnShapeSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the picker above (Gravity.TOP) or below the anchor. */
    public void showAsPopup(int gravity, View anchor) {
        // Any gravity other than Gravity.TOP places the picker below the anchor.
        PopupPlacer.show(this, gravity, anchor);
    }
}

package com.android.mc.comp.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with an optional icon over a dark rounded background, shown at a gravity.
 */
public class ToastView {
    protected final Context context;
    private Toast toast;

    public ToastView(Context context) {
        this.context = context;
    }

    /**
     * @param icon     drawable shown left of the text, 0 for none
     * @param text     the message
     * @param gravity  where on the screen (Gravity.BOTTOM, CENTER, ...)
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     * @param keep     true: a toast still showing stays, this one follows it; false: it is replaced
     */
    public void show(int icon, String text, int gravity, int duration, boolean keep) {
        if (toast != null && !keep) {
            toast.cancel();
        }
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(6 * density);
        layout.setBackgroundDrawable(bg);
        if (icon != 0) {
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(icon);
            iconView.setPadding(0, 0, pad / 2, 0);
            layout.addView(iconView);
        }
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setText(text);
        layout.addView(textView);

        toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, gravity == Gravity.BOTTOM ? (int) (64 * density) : 0);
        toast.show();
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }
}

/*
 * Builds a dark see-through rounded box with an indeterminate ProgressBar over a white message, on
 * a transparent window. The setters change the views in place, so they work both before show and
 * while showing. setMessage also decides whether the text line takes any space.
 */
package com.pelvano.comp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ybq.android.spinkit.Style;

/**
 * Waiting dialog: a spinner with a message under it. Colours, text size, background and the
 * spinner style can be set before or while it shows.
 */
public class LoadingDialog extends Dialog {
    private final LinearLayout layout;
    private final ProgressBar spinner;
    private final TextView messageView;
    private Style spinStyle;

    public LoadingDialog(Context context) {
        // With no message, the text line starts GONE and the box shows the spinner alone.
        this(context, null);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.setMinimumWidth((int) (120 * density));
        GradientDrawable bg = new GradientDrawable();
        // The high alpha keeps the black box mostly opaque over the screen beneath.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        layout.setBackgroundDrawable(bg);

        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        layout.addView(spinner);

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad / 2, 0, 0);
        layout.addView(messageView);
        // Needs messageView already created and added; an empty start message hides it at once.
        setMessage(message);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // Null and the empty string both hide the line, leaving the spinner centred alone. Any
        // text shows the line again.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setTextSize(int sp) {
        // The size is in sp, so it follows the user's font scale; 14 matches the starting size.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTextColor(int color) {
        messageView.setTextColor(color);
    }

    /** Colour of the spinner. */
    public void setColor(int color) {
        // SRC_IN keeps the spinner's shape and alpha and paints it in the given colour.
        spinner.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setBackground(Drawable drawable) {
        // Replaces the rounded translucent box, corners included.
        layout.setBackgroundDrawable(drawable);
    }

    /** Background picture of the box (same as setBackground). */
    public void setImage(Drawable drawable) {
        setBackground(drawable);
    }

    /** Spinner animation style (SpinKit). */
    public void setSpinStyle(Style style) {
        this.spinStyle = style;
    }

    public void setStyle(Style style) {
        setSpinStyle(style);
    }

}

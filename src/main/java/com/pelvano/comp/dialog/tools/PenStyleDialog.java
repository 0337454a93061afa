/*
 * Builds a pen picker with two rows: coloured dots for the colour index and bars for the three
 * widths. The current colour and width come in through the constructor and are marked in the
 * accent colour. A tap changes only its own field and keeps the other. report then closes the
 * popup and passes both values to the listener. The colour is passed as an index into COLORS, not
 * as a colour value.
 */
package com.pelvano.comp.dialog.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norlebex.R;

/**
 * Pen picker of the board: colour (0 red, 1 blue, 2 green, 3 black, as PenColorUtil) and
 * width. A tap on a colour or a width reports the pen and closes the picker.
 */
public class PenStyleDialog extends PopupWindow {
    /** Icon of the pen button for each colour. */
    public static final int[] PEN_ICONS = {R.drawable.btn_pen, R.drawable.btn_pen, R.drawable.btn_pen, R.drawable.blackpen};
    /**
     * An index 0..3 into this array is the colour code that the constructor takes and the listener
     * receives.
     */
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.BLACK};
    /**
     * Widths in dp. The reported width is one of these values, not an index.
     */
    private static final int[] WIDTHS = {2, 4, 8};

    public interface OnPenSelectedListener {
        void onClick(int color, int width);
    }

    /**
     * The colour index and width value currently chosen; each tap overwrites one of them before
     * report runs.
     */
    private int color;
    private int width;
    private OnPenSelectedListener listener;

    public PenStyleDialog(Context context, int color, int width) {
        super(context);
        this.color = color;
        this.width = width;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        int size = (int) (32 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(6 * density);
        layout.setBackgroundDrawable(bg);

        LinearLayout colorRow = new LinearLayout(context);
        for (int i = 0; i < COLORS.length; i++) {
            final int index = i;
            View dot = new View(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(COLORS[i]);
            // Only the dot whose index equals the passed colour gets the 3 dp ring, and an
            // out-of-range colour marks none.
            if (i == color) {
                circle.setStroke((int) (3 * density), 0xFFFF6700);
            }
            dot.setBackgroundDrawable(circle);
            dot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the colour changes and the passed width is kept: tapping blue with
                    // width 4 reports (1, 4).
                    PenStyleDialog.this.color = index;
                    report();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(pad, pad, pad, pad);
            colorRow.addView(dot, lp);
        }
        layout.addView(colorRow);

        LinearLayout widthRow = new LinearLayout(context);
        widthRow.setGravity(Gravity.CENTER_VERTICAL);
        for (final int w : WIDTHS) {
            View line = new View(context);
            // A bar is highlighted only on an exact match with the passed width, so a width such
            // as 3 leaves every bar grey.
            line.setBackgroundColor(w == width ? 0xFFFF6700 : Color.DKGRAY);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PenStyleDialog.this.width = w;
                    report();
                }
            });
            // Bar thickness is the pen width: width 8 at density 2.0 gives a bar 64 px long and 16
            // px thick.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, (int) (w * density));
            // Vertical margins of twice pad keep the row taller than the thickest bar, so the bars
            // line up centred.
            lp.setMargins(pad, pad * 2, pad, pad * 2);
            widthRow.addView(line, lp);
        }
        layout.addView(widthRow);

        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private void report() {
        // The picker closes first; if no listener is set, the choice is dropped.
        dismiss();
        if (listener != null) {
            listener.onClick(color, width);
        }
    }

    public void setOnPenSelectedListener(OnPenSelectedListener listener) {
        this.listener = listener;
    }

    public void showAsPopup(int gravity, View anchor) {
        // Places the picker above the anchor for Gravity.TOP and below it otherwise, centred on
        // the anchor.
        PopupPlacer.show(this, gravity, anchor);
    }
}

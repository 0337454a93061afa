/*
 * Shows five tool entries in a vertical list. A tap closes the popup and then calls the
 * ToolListener method that matches the entry's position. That mapping lives in the click switch,
 * so NAMES and the cases must stay in the same order.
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
 * The board's tool menu: take a photo, pick an image, big/small eraser, delete the file.
 */
public class ToolPopup extends PopupWindow {

    public interface ToolListener {
        void onTakePhoto();

        void onPickImage();

        void onBigEraser();

        void onSmallEraser();

        void onDeleteFile();
    }

    /**
     * Position i here selects case i in the click switch: 0 is take photo, 1 pick image, 2 big
     * eraser, 3 small eraser, and the last entry falls to default.
     */
    private static final String[] NAMES = {"拍照", "相册", "大橡皮", "小橡皮", "删除"};

    /**
     * listener is called with no null check, so it must not be null.
     */
    public ToolPopup(Context context, final ToolListener listener) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(6 * density);
        layout.setBackgroundDrawable(bg);
        for (int i = 0; i < NAMES.length; i++) {
            // Final copy so that each click handler keeps its own position.
            final int tool = i;
            TextView item = new TextView(context);
            item.setText(NAMES[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setTextColor(Color.BLACK);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad * 2, pad, pad * 2, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes first, and then the chosen action runs.
                    dismiss();
                    switch (tool) {
                        case 0:
                            listener.onTakePhoto();
                            break;
                        case 1:
                            listener.onPickImage();
                            break;
                        case 2:
                            listener.onBigEraser();
                            break;
                        case 3:
                            listener.onSmallEraser();
                            break;
                        // default catches position 4 and any entry added after it, and each of
                        // these calls onDeleteFile.
                        default:
                            listener.onDeleteFile();
                            break;
                    }
                }
            });
            layout.addView(item);
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with outside touches on, so a tap anywhere else dismisses the menu.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}

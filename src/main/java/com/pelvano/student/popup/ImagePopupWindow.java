/*
 * Builds a small vertical menu of tool rows in code and reports the tapped tool through
 * ToolListener. The constructor only stores the context, width and type. init creates the rows for
 * the type, and show runs init the first time, when there is no content view yet, then places the
 * menu at the bottom centre of the activity's window. Each row click dismisses the menu and then
 * calls the listener method for the row's code, 0 to 4.
 */
package com.pelvano.student.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Tool choices of StudentClassRoomActivity's bottom bar, as wide as the tapped button: type 1 pen,
 * pointer, picture; type 2 small and big eraser. A pick goes to the ToolListener and closes it.
 */
public class ImagePopupWindow extends PopupWindow {

    public interface ToolListener {
        void onPenSelected();

        void onPointerSelected();

        void onPictureSelected();

        void onSmallEraserSelected();

        void onBigEraserSelected();
    }

    /**
     * init tests only for TYPE_ERASER, so every other value, TYPE_PEN included, gets the pen,
     * pointer and picture rows.
     */
    public static final int TYPE_PEN = 1;
    public static final int TYPE_ERASER = 2;

    private Context context;
    private int width;
    private int type;
    private ToolListener toolListener;

    public ImagePopupWindow(Context context, int width, int type) {
        super(context);
        this.context = context;
        this.width = width;
        this.type = type;
    }

    public void setToolListener(ToolListener listener) {
        this.toolListener = listener;
    }

    /** Builds the rows of this type. */
    public void init() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        if (type == TYPE_ERASER) {
            // These codes, 3 and 4 here and 0 to 2 below, are the cases of the switch in addRow.
            addRow(layout, "小橡皮", 3);
            addRow(layout, "大橡皮", 4);
        } else {
            addRow(layout, "画笔", 0);
            addRow(layout, "指针", 1);
            addRow(layout, "图片", 2);
        }
        setContentView(layout);
        // A width of zero or less falls back to wrapping the rows.
        setWidth(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private void addRow(LinearLayout layout, String name, final int tool) {
        TextView row = new TextView(context);
        // Converts 10 dp to pixels; at density 2.0 the padding is 20 px on each side.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER);
        row.setText(name);
        row.setTextColor(Color.BLACK);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the listener check, so a click always closes it, with or
                // without a listener.
                dismiss();
                if (toolListener == null) {
                    return;
                }
                switch (tool) {
                    case 0:
                        toolListener.onPenSelected();
                        break;
                    case 1:
                        toolListener.onPointerSelected();
                        break;
                    case 2:
                        toolListener.onPictureSelected();
                        break;
                    case 3:
                        toolListener.onSmallEraserSelected();
                        break;
                    // init passes only codes 0 to 4, so this default case handles only 4.
                    default:
                        toolListener.onBigEraserSelected();
                        break;
                }
            }
        });
        layout.addView(row);
    }

    /** Shows the rows above the screen's bottom bar. */
    public void show() {
        // Later calls reuse the rows built the first time. Calling init directly before show also
        // counts as built.
        if (getContentView() == null) {
            init();
        }
        // The context must be an Activity, or this cast throws ClassCastException.
        View root = ((Activity) context).getWindow().getDecorView();
        showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}

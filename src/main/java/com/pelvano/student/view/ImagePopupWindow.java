/*
 * Builds a tool menu of rows in code, reports the tapped tool through ToolListener, and remembers
 * the last eraser across instances in a static field. initViews must run before refreshState or
 * showAsPopup, since both use the layout it creates. Each row carries its tool code as a tag; a
 * click dismisses the menu, records an eraser pick and then calls the matching listener method.
 * refreshState tints the row whose tag equals the remembered eraser, and showAsPopup measures the
 * menu to place it above or below its anchor.
 */
package com.pelvano.student.view;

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
 * The live classroom's picture and eraser menus, as wide as the tapped button and shown above
 * it: type 1 take a photo, pick an image, delete the file; type 2 big and small eraser. The
 * eraser last picked is shown in orange (refreshState).
 */
public class ImagePopupWindow extends PopupWindow {

    public interface ToolListener {
        void onTakePhoto();

        void onPickImage();

        void onBigEraser();

        void onSmallEraser();

        void onDeleteFile();
    }

    /**
     * The codes serve as the row tags and the switch cases. The eraser codes differ from the photo
     * codes, so refreshState can only ever colour an eraser row.
     */
    private static final int TAKE_PHOTO = 0, PICK_IMAGE = 1, DELETE_FILE = 2, BIG_ERASER = 3,
            SMALL_ERASER = 4;
    /** The eraser picked last, kept between menus. */
    private static int currentEraser = SMALL_ERASER;

    private Context context;
    private int width;
    private int type;
    private ToolListener toolListener;
    /**
     * Null until initViews, so refreshState and showAsPopup need initViews first.
     */
    private LinearLayout layout;

    public ImagePopupWindow(Context context, int width, int type) {
        super(context);
        this.context = context;
        this.width = width;
        this.type = type;
    }

    public void setToolListener(ToolListener listener) {
        this.toolListener = listener;
    }

    public void initViews() {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Only type 2 gives the eraser rows; any other value gives the photo, album and delete
        // rows.
        if (type == 2) {
            addRow("大橡皮", BIG_ERASER);
            addRow("小橡皮", SMALL_ERASER);
        } else {
            addRow("拍照", TAKE_PHOTO);
            addRow("相册", PICK_IMAGE);
            addRow("删除文件", DELETE_FILE);
        }
        setContentView(layout);
        // A width of zero or less falls back to wrapping the rows.
        setWidth(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private void addRow(String name, final int tool) {
        TextView row = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER);
        row.setText(name);
        // The tag is stored as a boxed Integer, which refreshState casts back and compares with
        // the remembered eraser.
        row.setTag(tool);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The eraser is recorded before the listener check, so the next refreshState shows
                // it even when no listener is set. Because the field is static, a newly built menu
                // also sees it.
                if (tool == BIG_ERASER || tool == SMALL_ERASER) {
                    currentEraser = tool;
                }
                if (toolListener == null) {
                    return;
                }
                switch (tool) {
                    case TAKE_PHOTO:
                        toolListener.onTakePhoto();
                        break;
                    case PICK_IMAGE:
                        toolListener.onPickImage();
                        break;
                    case DELETE_FILE:
                        toolListener.onDeleteFile();
                        break;
                    case BIG_ERASER:
                        toolListener.onBigEraser();
                        break;
                    default:
                        toolListener.onSmallEraser();
                        break;
                }
            }
        });
        layout.addView(row);
    }

    /** Marks the eraser picked last. */
    public void refreshState() {
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView row = (TextView) layout.getChildAt(i);
            // Photo rows carry tags 0 to 2, which never equal the remembered eraser (3 or 4), so
            // they stay black. The matching eraser row turns orange.
            row.setTextColor(((Integer) row.getTag()) == currentEraser ? Color.rgb(0xff, 0x67, 0x00) : Color.BLACK);
        }
    }

    /** Shows the menu on the gravity side of anchor (Gravity.TOP: above it). */
    public void showAsPopup(int gravity, View anchor) {
        // The menu is measured unconstrained to get its natural height before it is shown, because
        // its height is only WRAP_CONTENT until it is laid out.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0];
        // For example, an anchor whose top is at 800 with a menu 240 tall gives y = 560, so the
        // menu's bottom touches the anchor. Any other gravity places the menu's top at 800 plus
        // the anchor's height.
        int y = gravity == Gravity.TOP ? location[1] - layout.getMeasuredHeight()
                : location[1] + anchor.getHeight();
        // With NO_GRAVITY, x and y are absolute screen coordinates, and x lines the menu's left
        // edge up with the anchor's left edge.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}

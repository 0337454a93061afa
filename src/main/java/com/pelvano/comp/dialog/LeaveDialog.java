/*
 * Builds its view tree in code: a white rounded box with a message and two equal-width buttons, on
 * a transparent window. update picks the texts from leaveType and classFinished. The constructor
 * calls it once, and setClassFinished calls it again, so a type-0 dialog switches to the
 * single-button finished look once told the class ended. Clicks only call the callback with the
 * current extras; they never dismiss the dialog.
 */
package com.pelvano.comp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Leaving the classroom. Type 0: the class is on, the student may leave at once (left) or ask
 * the teacher for leave (right). Type 1: the class is over, only "leave" (right). The buttons
 * hand the type and "0" (class on) or "1" (class finished) to the callback.
 */
public class LeaveDialog extends Dialog {

    public interface Callback {
        String onLeftClick(int leaveType, String extras);

        String onRightClick(int leaveType, String extras);
    }

    private final int leaveType;
    private final Callback callback;
    private boolean classFinished;
    private final TextView messageView;
    private final TextView leftButton;
    private final TextView rightButton;

    public LeaveDialog(Context context, int type, Callback callback) {
        super(context);
        this.leaveType = type;
        this.callback = callback;
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are dp turned into pixels. At density 2.0, for example, pad is 32 px and the box
        // is at least 560 px wide.
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth((int) (280 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackgroundDrawable(bg);

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setTextColor(Color.BLACK);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad, 0, pad);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        leftButton = new TextView(context);
        rightButton = new TextView(context);
        for (TextView button : new TextView[]{leftButton, rightButton}) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            button.setPadding(pad, pad / 2, pad, pad / 2);
            // Width 0 with weight 1 splits the row evenly. When the left button is GONE, the right
            // one takes the whole row.
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        leftButton.setTextColor(0xFF666666);
        rightButton.setTextColor(0xFFFF6700);
        root.addView(buttons);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // extras is read at click time, so it reflects a setClassFinished call made after
                // showing.
                LeaveDialog.this.callback.onLeftClick(leaveType, extras());
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaveDialog.this.callback.onRightClick(leaveType, extras());
            }
        });

        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background lets the rounded corners of the box show.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Outside touches do not close it. setCancelable is not called, so the back key still can.
        setCanceledOnTouchOutside(false);
        update();
    }

    private String extras() {
        return classFinished ? "1" : "0";
    }

    public void setClassFinished(boolean classFinished) {
        this.classFinished = classFinished;
        update();
    }

    private void update() {
        // Any type other than 0, or a finished class, gets the finished layout. Type 1 with
        // classFinished false, for example, still shows only the right button.
        if (leaveType == 0 && !classFinished) {
            messageView.setText("正在上课，是否向老师请假离开教室？");
            leftButton.setText("直接退出");
            // Made visible again because an earlier update with classFinished true may have hidden
            // it.
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setText("请假离开");
        } else {
            messageView.setText("课程已结束，请退出教室");
            leftButton.setVisibility(View.GONE);
            rightButton.setText("退出教室");
        }
    }
}

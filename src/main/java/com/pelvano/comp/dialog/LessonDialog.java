/*
 * Builds a fixed info box in code: a title, one text with the lesson number and the viewer's role,
 * and a close button that dismisses it. Nothing in it can change after construction.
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
 * Facts of the lesson whose courseware is open: its number and who looks at it
 * ("STU" student, "TEA" teacher).
 */
public class LessonDialog extends Dialog {

    public LessonDialog(Context context, String userType, String lessonId) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp of padding. The box is at least 260 dp wide, which is 780 px at density 3.
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth((int) (260 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackgroundDrawable(bg);

        TextView title = new TextView(context);
        title.setText("课程信息");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView info = new TextView(context);
        // Only exactly "TEA" reads as teacher; any other value, null included, shows student. A
        // null lessonId prints as "null".
        info.setText("课程编号：" + lessonId + "\n身份：" + ("TEA".equals(userType) ? "老师" : "学生"));
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        info.setTextColor(Color.DKGRAY);
        info.setPadding(0, pad, 0, pad);
        root.addView(info);

        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        close.setTextColor(0xFFFF6700);
        close.setGravity(Gravity.CENTER);
        root.addView(close, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelability is left at the dialog default, so the back key also closes it.
                dismiss();
            }
        });

        // Must come before setContentView, or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        if (getWindow() != null) {
            // A clear window background lets the rounded white box show its corners instead of the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}

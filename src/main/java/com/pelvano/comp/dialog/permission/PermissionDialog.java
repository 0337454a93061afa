/*
 * Builds a small dialog in code that names the missing permission and offers two buttons. One
 * button only closes the dialog. The other closes it and opens the system's details page for this
 * app, where the user can grant the permission. The layout is a white rounded card on a
 * transparent window, sized from the screen density. name maps the three known type keys to
 * display words and returns any other value unchanged, so the message still shows the raw key.
 */
package com.pelvano.comp.dialog.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tells the user a permission is missing ("camera", "audio", "storage") and offers to open the
 * app's settings page to grant it.
 */
public class PermissionDialog extends Dialog {

    public PermissionDialog(final Context context, String type) {
        super(context);
        // Sizes are given in dp and converted here: at density 2.0, pad is 32 px and the card is
        // at least 560 px wide.
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth((int) (280 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackgroundDrawable(bg);

        TextView message = new TextView(context);
        // The permission word comes from name(type), so an unknown type such as "location" appears
        // as-is in the message.
        message.setText("请在系统设置中开启" + name(type) + "权限");
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setTextColor(Color.BLACK);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, pad, 0, pad);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(0xFF666666);
        TextView settings = new TextView(context);
        settings.setText("去设置");
        settings.setTextColor(0xFFFF6700);
        for (TextView button : new TextView[]{cancel, settings}) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            button.setPadding(pad, pad / 2, pad, pad / 2);
            // A width of 0 with weight 1 gives each button half of the row, whatever the length of
            // its text.
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The details page opens for this app's own package, through a package: URI built
                // from the context's package name.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
                // NEW_TASK lets startActivity work when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // This call must come before setContentView, because a window feature can't be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        if (getWindow() != null) {
            // The transparent window background means only the rounded white card shows, not the
            // dialog's default frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static String name(String type) {
        if ("camera".equals(type)) {
            return "相机";
        } else if ("audio".equals(type)) {
            return "麦克风";
        } else if ("storage".equals(type)) {
            return "存储";
        }
        return type;
    }
}

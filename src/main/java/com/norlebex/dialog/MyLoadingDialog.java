/*
 * Loading indicator that cannot be cancelled, shown in a borderless, transparent, fullscreen
 * window. It is animated by starting the frame animation set as the background of its root layout.
 */
package com.norlebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.norlebex.R;

public class MyLoadingDialog extends Dialog {

    public MyLoadingDialog(Context context) {
        super(context);
        setFullScrean();
        setContentView(R.layout.dialog_loading);
        setCancelable(false);

        RelativeLayout img=(RelativeLayout)findViewById(R.id.relativeLayout1);
        // The layout's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable=(AnimationDrawable) img.getBackground();
        animationDrawable.start();
    }

    /**
     * Invoked before setContentView, because requestWindowFeature must come before content is
     * added.
     */
    private void setFullScrean(){
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

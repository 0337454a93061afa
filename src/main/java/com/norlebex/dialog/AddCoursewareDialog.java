/*
 * Shows a fixed courseware layout in a borderless, transparent, fullscreen window that the back
 * key or an outside touch can close.
 */
package com.norlebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.norlebex.R;

/**
*添加课件弹出框
*/

public class AddCoursewareDialog extends Dialog {

    public AddCoursewareDialog(Context context) {
        super(context);
        setFullScrean();
        setContentView(R.layout.dialog_addno_courseware);
        setCancelable(true);
    }

    /**
     * Called before setContentView, because requestWindowFeature must come before content is added
     * or Android throws.
     */
    private void setFullScrean(){
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

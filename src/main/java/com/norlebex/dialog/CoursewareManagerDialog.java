/*
 * Shows the courseware management layout in a borderless, transparent, fullscreen window that the
 * back key or an outside touch can close.
 */
package com.norlebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.norlebex.R;

public class CoursewareManagerDialog extends Dialog {

    public CoursewareManagerDialog(Context context) {
        super(context);
        setFullScrean();
        setContentView(R.layout.dialog_manager);
        setCancelable(true);
    }

    /**
     * Kept ahead of setContentView, because requestWindowFeature is rejected once the window has
     * content.
     */
    private void setFullScrean(){
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

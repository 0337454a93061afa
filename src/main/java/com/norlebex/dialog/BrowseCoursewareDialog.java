/*
 * Displays the browse layout in a borderless, transparent, fullscreen window that the back key or
 * an outside touch can cancel.
 */
package com.norlebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.norlebex.R;

public class BrowseCoursewareDialog extends Dialog {

    public BrowseCoursewareDialog(Context context) {
        super(context);
        setFullScrean();
        setContentView(R.layout.dialog_browse);
        setCancelable(true);
    }

    /**
     * Must run before setContentView, since window features cannot be requested once content is
     * added.
     */
    private void setFullScrean(){
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

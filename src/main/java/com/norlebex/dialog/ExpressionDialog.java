/*
 * Shows the expression layout in a borderless, transparent, fullscreen window that the back key or
 * an outside touch can close.
 */
package com.norlebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.norlebex.R;

public class ExpressionDialog extends Dialog {

    public ExpressionDialog(Context context) {
        super(context);
        setFullScrean();
        setContentView(R.layout.dialog_expression);
        setCancelable(true);
    }

    /**
     * Comes before setContentView, because a window feature cannot be requested after content is
     * set.
     */
    private void setFullScrean(){
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

/*
 * Shows an exit message in a borderless, transparent, fullscreen window that ignores the back key
 * and outside touches.
 */
package com.norlebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norlebex.R;

public class ExitDialog extends Dialog {

    public ExitDialog(Context context, String msg) {
        super(context);
        setFullScrean();
        setContentView(R.layout.dialog_exit);
        setCancelable(false);
        // Must come after setContentView, so that the text view exists for the setText below.
        getViewId();
       msg_tv.setText(msg);
    }


    private void getViewId(){
        msg_tv=(TextView)findViewById(R.id.dgc_content_tv);
    }
    /**
     * Runs before setContentView, since requestWindowFeature fails once content is added.
     */
    private void setFullScrean(){
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    private TextView msg_tv;

}

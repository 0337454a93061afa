/*
 * Shows a lottery message in a borderless, transparent, fullscreen window that stays open against
 * the back key and outside touches.
 */
package com.norlebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norlebex.R;

/**
 * 抽奖
 */
public class LotteryDialog extends Dialog {


    public LotteryDialog(Context context, String msg) {
        super(context);
        setFullScrean();
        setContentView(R.layout.dialog_lottery);
        // Found only after setContentView has inflated the layout, so this step must stay below
        // it.
        msg_tv = (TextView) findViewById(R.id.msg_tv);
        msg_tv.setText(msg);

        setCancelable(false);
    }

    /**
     * Runs before setContentView, as requestWindowFeature throws once content exists.
     */
    private void setFullScrean(){
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private TextView msg_tv;
}

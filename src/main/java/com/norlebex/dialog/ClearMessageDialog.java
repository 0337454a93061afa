/*
 * Shows a caller-supplied message in the clear-message layout, inside a borderless, transparent,
 * fullscreen window.
 */
package com.norlebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norlebex.R;

/**
* 清空消息提示框
*/

public class ClearMessageDialog extends Dialog {


    public ClearMessageDialog(Context context, String msg) {
        super(context);
        setFullScrean();
        setContentView(R.layout.dialog_clear_message);
        // This lookup only works after setContentView has inflated the layout.
        msg_tv =(TextView)findViewById(R.id.delete_friend_tv_message);
        msg_tv.setText(msg);
        // Not cancelable, so the back key and outside touches leave the dialog open.
        setCancelable(false);
    }

    /**
     * Runs before setContentView, because requestWindowFeature fails once content exists.
     */
    private void setFullScrean(){
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    private TextView msg_tv;
}

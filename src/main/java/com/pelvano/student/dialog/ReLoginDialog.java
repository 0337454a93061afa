/*
 * Offers a choice after the session is lost: the login button hands control to the listener, and
 * Cancel dismisses the dialog.
 */
package com.pelvano.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.norlebex.R;

/**
 * Shown after the session was lost: "重新登录" hands over to the listener (which opens the login
 * screen), "取消" just closes it.
 */
public class ReLoginDialog extends Dialog {

    public interface OnLoginListener {
        void onLogin();
    }

    private OnLoginListener listener;

    public ReLoginDialog(Context context, OnLoginListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is turned off before setContentView, since Android rejects window
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.relogin_dialog);
        // A touch outside the dialog does not close it, but the back key still can, because the
        // dialog stays cancelable.
        setCanceledOnTouchOutside(false);
        // The login click does not dismiss the dialog itself, so the listener has to close it if
        // needed; with a null listener the button does nothing.
        findViewById(R.id.relogin_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLogin();
                }
            }
        });
        findViewById(R.id.relogin_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog, and the listener is not called.
                dismiss();
            }
        });
    }
}

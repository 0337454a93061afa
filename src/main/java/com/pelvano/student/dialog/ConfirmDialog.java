/*
 * Shows a fixed prompt with OK and Cancel buttons; OK calls whichever listener the constructor was
 * given, and Cancel only dismisses the dialog.
 */
package com.pelvano.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norlebex.R;

/**
 * Asked when the login finds the account signed in on another device: "确定" logs in anyway
 * (the listener), "取消" closes it.
 */
public class ConfirmDialog extends Dialog {

    /**
     * ConfirmListener and OnConfirmListener have the same single method, and each constructor
     * fills in exactly one of the two listener fields.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Only one of these two fields is set for a given dialog, which is why the OK handler checks
     * each one for null before calling it.
     */
    private ConfirmListener confirmListener;
    private OnConfirmListener onConfirmListener;

    public ConfirmDialog(Context context, ConfirmListener listener) {
        super(context);
        this.confirmListener = listener;
    }

    public ConfirmDialog(Context context, OnConfirmListener listener) {
        super(context);
        this.onConfirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in onCreate rather than in the constructor, with the title feature
        // turned off before setContentView as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        ((TextView) findViewById(R.id.dialog_title)).setText("提示");
        ((TextView) findViewById(R.id.dialog_content)).setText("您的账号已在其他设备登录，是否继续登录？");
        // OK calls the stored listener but does not dismiss the dialog itself, so the listener
        // decides whether the dialog is closed.
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
            }
        });
        // Cancel closes the dialog without calling either listener.
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

package com.pelvano.student.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.norlebex.R;

/**
 * The classroom's device test choice: sound or camera (the listener opens the check), or close.
 */
public class DeviceTestDialog extends Dialog {

    public interface Listener {
        void onTestAudio();

        void onTestCamera();
    }

    public DeviceTestDialog(Context context, final Listener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_test_dialog);
        findViewById(R.id.test_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onTestAudio();
            }
        });
        findViewById(R.id.test_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onTestCamera();
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Closes the dialog if it is open (the classroom calls this when it goes away). */
    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}

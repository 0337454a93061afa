package com.pelvano.student.mobile.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Ready-made system dialogs.
 */
public class DialogUtil {

    /**
     * A title/message dialog with a cancel and a confirm button. A null cancelListener just closes
     * the dialog.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                DialogInterface.OnClickListener cancelListener,
                                                DialogInterface.OnClickListener confirmListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", cancelListener)
                .setPositiveButton("确定", confirmListener)
                .create();
        dialog.show();
        return dialog;
    }
}

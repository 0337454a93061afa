/*
 * Builds a single-button error dialog on BaseDialog in three variants. The first shows a message
 * only, and its button just cancels. The second adds a title and a callback. The third is the same
 * with an icon to the left of the title. In both callback variants, the button notifies the caller
 * before the dialog is cancelled.
 */
package com.norlebex.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.norlebex.BaseDialog;
import com.norlebex.R;
import com.norlebex.callbcak.IDialogCallBack;

public class ErrorDialog extends BaseDialog {

    public ErrorDialog(Context context, String msg) {
        super(context);
        setContentView(R.layout.dialog_error);
        error_message=(TextView)findViewById(R.id.error_message);
        error_message.setText(msg);
        findViewById(R.id.error_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * The callback always receives true, position 0, a null model and empty content.
     */
    public ErrorDialog(Context context, String title, String msg, final IDialogCallBack callBack) {
        super(context);
        setContentView(R.layout.dialog_error);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setText(msg);
        TextView error_title = (TextView) findViewById(R.id.error_title);
        error_title.setText(title);
        findViewById(R.id.error_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onClick(true, 0, null, "");
                cancel();
            }
        });
    }

    /**
     * id is a drawable resource id; the drawable is placed to the left of the title text.
     */
    public ErrorDialog(Context context, String title, String msg,int id,final IDialogCallBack callBack) {
        super(context);
        setContentView(R.layout.dialog_error);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setText(msg);
        TextView error_title = (TextView) findViewById(R.id.error_title);
        error_title.setText(title);
        Resources res = context.getResources();
        Drawable img_off = res.getDrawable(id);
        // setCompoundDrawables draws using the drawable's own bounds, so they must be set first.
        // For example, a 40x40 drawable gets bounds 0,0,42,40, which widens it by 2 pixels.
        img_off.setBounds(0, 0, img_off.getMinimumWidth()+2, img_off.getMinimumHeight());
        error_title.setCompoundDrawables(img_off,null,null,null);

        findViewById(R.id.error_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before cancel, so the caller acts while the dialog is still
                // showing.
                callBack.onClick(true,0,null,"");
                cancel();
            }
        });
    }

    private TextView error_message;
}

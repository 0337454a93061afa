/*
 * Shows a note with a single OK button by reusing the confirm dialog layout and hiding its Cancel
 * button. Callers set the title and content text, together with each one's visibility.
 */
package com.pelvano.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norlebex.R;

/**
 * A note with one "确定" button. Title and content each take a View visibility
 * (View.VISIBLE / View.GONE).
 */
public class MessageDialog extends Dialog {
    private TextView titleText;
    private TextView contentText;

    public MessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sharing confirm_dialog means the title and content keep the layout's text until setTitle
        // or setContent is called.
        setContentView(R.layout.confirm_dialog);
        titleText = (TextView) findViewById(R.id.dialog_title);
        contentText = (TextView) findViewById(R.id.dialog_content);
        // Hiding Cancel with GONE also removes its space, so OK is the only button left.
        findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The visibility argument takes View constants: passing View.GONE hides the title while still
     * storing its text, and View.VISIBLE shows it.
     */
    public void setTitle(String title, int visibility) {
        titleText.setText(title);
        titleText.setVisibility(visibility);
    }

    /**
     * The content works like the title, with text and visibility set together in one call.
     */
    public void setContent(String content, int visibility) {
        contentText.setText(content);
        contentText.setVisibility(visibility);
    }
}

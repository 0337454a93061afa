/*
 * Shows an introduction message in a borderless, transparent, fullscreen window that the back key
 * and outside touches cannot cancel. Construction order matters: window setup, then layout
 * inflation, then view lookup, then the text is set.
 */
package com.norlebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norlebex.R;
import com.norlebex.view.FButton;

public class CoursewareIntroductionDialog extends Dialog {

    public CoursewareIntroductionDialog(Context context, String msg) {
        super(context);
        setFullScrean();
        setContentView(R.layout.dialog_courseware_introduction);
        setCancelable(false);
        // Must follow setContentView; otherwise findViewById returns null and the setText below
        // throws.
        getViewId();
        msg_tv.setText(msg);


    }

    private void getViewId() {
        msg_tv = (TextView) findViewById(R.id.dgc_content_tv);
        sure_bt = (FButton) findViewById(R.id.dgc_sure_bt);
        cancal_bt = (FButton) findViewById(R.id.dgc_cancel_bt);
    }

    /**
     * Called first, since window features must be requested before content is added.
     */
    private void setFullScrean(){
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    private TextView msg_tv;
    private FButton sure_bt;
    private FButton cancal_bt;
}

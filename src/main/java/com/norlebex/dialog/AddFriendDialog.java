/*
 * Text-entry dialog for adding a friend. Cancel goes through BaseDialog.setOnClick with isSure
 * false. Confirm is wired here, so the callback also receives the typed text along with the
 * original position and model.
 */
package com.norlebex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.norlebex.BaseDialog;
import com.norlebex.R;
import com.norlebex.callbcak.IDialogCallBack;
import com.pelvano.libs.business.models.BaseModel;

/**
* 添加好友
*/

public class AddFriendDialog extends BaseDialog {

    public AddFriendDialog(Context context,final int position,final BaseModel model,final IDialogCallBack callBack) {
        super(context);
        setContentView(R.layout.dialog_add_friend);

        edit_content=(EditText)findViewById(R.id.add_friend_edit);
        setOnClick(position,model,false,R.id.add_friend_cancel,callBack);
        findViewById(R.id.add_friend_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so it reflects what the user typed last.
                callBack.onClick(true,position,model,edit_content.getText().toString());
            }
        });
    }
    private EditText edit_content;
}

/*
 * Confirm/cancel dialog. Both buttons route through BaseDialog.setOnClick with the same position,
 * model and callback, and differ only in the isSure flag.
 */
package com.norlebex.dialog;

import android.content.Context;

import com.norlebex.BaseDialog;
import com.norlebex.R;
import com.norlebex.callbcak.IDialogCallBack;
import com.pelvano.libs.business.models.BaseModel;

public class DeleteFriendDialog extends BaseDialog {

    public DeleteFriendDialog(Context context,final int position,final BaseModel model,final IDialogCallBack callBack) {
        super(context);
        setContentView(R.layout.dialog_delete_friend);
        // Confirm reports isSure true; cancel reports false.
        setOnClick(position,model,true,R.id.delete_friend_sure,callBack);
        setOnClick(position,model,false,R.id.delete_friend_cancel,callBack);
    }

    /**
     * Same wiring as the first constructor, then the layout's title and message text are replaced
     * with the caller's strings.
     */
    public DeleteFriendDialog(Context context,
                              final int position, final BaseModel model,
                              final IDialogCallBack callBack,String title,String msg){

        super(context);
        setContentView(R.layout.dialog_delete_friend);
        setOnClick(position,model,true,R.id.delete_friend_sure,callBack);
        setOnClick(position,model,false,R.id.delete_friend_cancel,callBack);
        setText(R.id.delete_friend_tv_title,title);
        setText(R.id.delete_friend_tv_message,msg);
    }
}

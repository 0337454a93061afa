/*
 * Checks the old, new and confirmation password fields, posts a password change, and on success
 * stores the new password, clears saved preferences and opens LoginActivity with cancel_login set.
 * The checks run in order and stop at the first failure with a toast.
 */
package com.norlebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norlebex.MyActivity;
import com.norlebex.R;
import com.norlebex.view.ClearEditTextView;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.libs.android.Strings;
import com.pelvano.libs.ucpaas.common.JsonMap;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_password)
public class ChangePasswordActivity extends MyActivity {
    @ViewInject(R.id.cp_old_ps)
    private ClearEditTextView cp_old_ps;

    @ViewInject(R.id.cp_new_ps)
    private ClearEditTextView cp_new_ps;

    @ViewInject(R.id.cp_sure_ps)
    private ClearEditTextView cp_sure_ps;
    private String cp_old;
    private String cp_new;
    private String cp_sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("密码修改");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.cp_submit})
    private void cp_submitClick(View v) {
        // Trimming drops leading and trailing spaces from the passwords that are sent.
        cp_old = cp_old_ps.getText().toString().trim();
        cp_new = cp_new_ps.getText().toString().trim();
        cp_sure = cp_sure_ps.getText().toString().trim();
        // For example, old "x", new "abc" and confirmation "abd" pass the empty checks and fail on
        // the mismatch, so no request is sent.
        if (Strings.isNullOrEmpty(cp_old)) {
            showToast("请输入旧密码");
        } else if (Strings.isNullOrEmpty(cp_new)) {
            showToast("请输入新密码");
        } else if (Strings.isNullOrEmpty(cp_sure)) {
            showToast("请确认新密码");
        } else if (!cp_new.equals(cp_sure)) {
            showToast("两次密码不一样");
        } else {
            loadingDialog.show();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("newPassword", cp_new);
            params.put("oldPassword", cp_old);
            params.put("userAccount", loginData.get_user_account());
            myWebClient.submitPostNoPsw(
                    MyWebClient.UPDATE_PASSWORD_ACTION, params,
                    new MyWebClientCallBack(),
                    MyWebClient.UPDATE_PASSWORD_TYPE);
        }
    }

    /**
     * Ignores response types other than the password update, but always dismisses the loading
     * dialog.
     */
    class MyWebClientCallBack implements MyWebClient.WebClientCallBack {
        @Override
        public void callBack(JsonMap<String, Object> params, String msg,
                             String type) {
            if (type
                    .equals(MyWebClient.UPDATE_PASSWORD_TYPE)) {
                if ("0".equals(params.getStr("state"))) {
                    my_show_error_dialog(params.getStr("reason"),
                            ChangePasswordActivity.this);
                } else {
                    showToast(params.getStr("reason"));
                    // cp_new holds the value from the latest submit click, read when the response
                    // arrives.
                    loginData.set_user_password(cp_new);
                    loginData.clear_sp();
                    Intent intent = new Intent();
                    intent.setClass(ChangePasswordActivity.this,
                            LoginActivity.class);
                    intent.putExtra("cancel_login", true);
                    startActivity(intent);
                    // Closes this screen so Back from the login screen does not return here.
                    finish();
                }
            }

            // Runs after the success branch has already started LoginActivity and called finish.
            loadingDialog.dismiss();
        }
    }
}

/*
 * Lets the user enter an invite code and bind it to their account. Tapping save sends the trimmed
 * text as "inviteCode" through bindInviteCode. A "success" result returns the trimmed code under
 * "code" with result code 0x8888, shows a toast and closes the screen. Any other result clears the
 * field and shows the server's message, while a request failure clears the field and only logs the
 * details.
 */
package com.pelvano.student.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.api.ResponseCallback;
import com.pelvano.api.ApiClient;
import com.pelvano.library.util.Logger;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加邀请码界面
 */
public class PersonalInviteActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout leftLinear;

    private TextView titleText;
    private EditText inviteEdit;   //邀请码编辑框
    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_invite_activity);

        initViews();
    }

    private void initViews() {
        leftLinear = (LinearLayout) findViewById(R.id.id_left_linear);
        titleText = (TextView) findViewById(R.id.text_title);
        inviteEdit = (EditText) findViewById(R.id.id_name_edit);
        saveButton = (TextView) findViewById(R.id.id_save_button);

        saveButton.setText(getString(R.string.save));
        titleText.setText(getString(R.string.invite_code));
        inviteEdit.setHint(getString(R.string.invite_code_hint));

        leftLinear.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_left_linear:
                finish();
                break;
            case R.id.id_save_button:
                // A fresh map on each tap, so nothing from an earlier attempt is sent. Empty input
                // is not checked and goes out as an empty string.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("inviteCode", inviteEdit.getText().toString().trim());
                new ApiClient(this).bindInviteCode(params, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Logger.log("SSSS", "data==" + data);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(data);
                            if (object.getString("result").equals("success")) {
                                Intent intent = new Intent(PersonalInviteActivity.this, PersonalManageActivity.class);
                                // The code is read from the field again when the response arrives,
                                // not taken from the value that was sent.
                                intent.putExtra("code", inviteEdit.getText().toString().trim());
                                // On success the screen returns result code 0x8888 carrying the
                                // code.
                                setResult(0x8888, intent);
                                ToastUtil.show(PersonalInviteActivity.this, "邀请码绑定成功");
                                finish();
                            } else {
                                // Clearing the field on rejection means the user has to type a new
                                // code.
                                inviteEdit.setText("");
                                ToastUtil.show(PersonalInviteActivity.this, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        // A failed request logs both values and clears the input without a toast.
                        Logger.log("SSSS", "errorEvent==" + errorEvent);
                        Logger.log("SSSS", "message==" + message);
                        inviteEdit.setText("");
                    }
                });
                break;
        }
    }
}

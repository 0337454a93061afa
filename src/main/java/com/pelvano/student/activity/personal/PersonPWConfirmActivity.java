/*
 * Asks the user to re-enter their current password before they may change their phone number.
 * initViews wires the back area, the eye icon and the next button to onClick, and the next button
 * passes non-empty input to verifyPassword. verifyPassword encrypts the text with
 * PasswordEncryptor and posts it through ApiClient. Only when the response's "result" is "success"
 * does it open PersonChangePhoneActivity and close this screen. Between clicks the screen keeps
 * only the passwordHidden flag and the reused params map.
 */
package com.pelvano.student.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlebex.R;
import com.pelvano.api.ResponseCallback;
import com.pelvano.api.ApiClient;
import com.pelvano.library.util.Logger;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.PasswordEncryptor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号时验证原密码界面
 */
public class PersonPWConfirmActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout leftLinear;

    private TextView titleText;
    private EditText pwEdit;         //密码输入框
    private ImageView eyeImage;       //右边小眼睛
    private TextView nextButton;

    /**
     * Tracks whether pwEdit masks its input. onClick flips it together with the transformation
     * method and the eye icon, so the three stay in step.
     */
    private boolean passwordHidden = true;
    /**
     * Request body reused across attempts. verifyPassword clears it before each request, so only
     * the current "password" entry is sent.
     */
    private HashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_pw_confirm_activity);
        initViews();
    }

    private void initViews() {
        params = new HashMap<String, String>();
        leftLinear = (LinearLayout) findViewById(R.id.id_left_linear);

        titleText = (TextView) findViewById(R.id.text_title);
        pwEdit = (EditText) findViewById(R.id.id_pw_edit);
        eyeImage = (ImageView) findViewById(R.id.id_right_image);
        nextButton = (TextView) findViewById(R.id.id_next_button);

        titleText.setText(getResources().getString(R.string.person_pw_confirm));

        leftLinear.setOnClickListener(this);
        eyeImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_left_linear:
                finish();
                break;
            case R.id.id_right_image:
                // Branches on the current state: masked text becomes plain with the open-eye icon,
                // and plain text becomes masked with the closed-eye icon.
                if (!passwordHidden) {
                    pwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeImage.setImageResource(R.drawable.login_btn_eyeclose);
                    passwordHidden = true;
                } else {
                    passwordHidden = false;
                    pwEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeImage.setImageResource(R.drawable.login_btn_eyeopen);
                }
                pwEdit.postInvalidate();
                // After the transformation method is swapped, the selection is set to the text
                // length, which puts the caret after the last character so further typing appends.
                CharSequence text = pwEdit.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                break;
            case R.id.id_next_button:
                // Concatenating with "" turns the Editable into a String. An empty field gives "",
                // which shows a toast and sends no request.
                String passWord = "" + pwEdit.getText();
                if (passWord.equals("") || passWord == null) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    verifyPassword(passWord);
                }
                break;
        }
    }

    /**
     * 验证是否密码正确
     */
    private void verifyPassword(String passWord) {
        params.clear();
        // The password is only sent in encrypted form, under the key "password".
        params.put("password", PasswordEncryptor.encrypt(passWord));
        ApiClient client = new ApiClient(this);
        client.verifyPassword(params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                JSONObject object = null;
                try {
                    Logger.log("SSSS", "data==" + data);
                    object = new JSONObject(data);
                    // Any other result, including a wrong password, keeps the user here with a
                    // toast. A body without a "result" key throws JSONException, which is only
                    // printed.
                    if (object.getString("result").equals("success")) {
                        startActivity(new Intent(PersonPWConfirmActivity.this, PersonChangePhoneActivity.class));
                        // finish removes this screen, so Back from the phone-change screen does
                        // not return to the password step.
                        finish();
                    } else {
                        Toast.makeText(PersonPWConfirmActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // Network or server failures are only logged; the user sees no message.
                Logger.log("SSSS", "errorEvent==" + errorEvent);
                Logger.log("SSSS", "message==" + message);
            }
        });
    }
}

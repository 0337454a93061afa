/*
 * Lets a signed-in user move their bound phone number to a new one in two server round trips.
 * Tapping the send control reads the new number, keeps it in cp_phone and asks the server to text
 * a code; tapping submit sends that kept number with the typed code. One callback class handles
 * both replies by their type string, and only a successful update writes the new number into
 * loginData and closes the screen. A progress dialog is shown before each request and dismissed
 * when any reply arrives.
 */
package com.norlebex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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

@ContentView(R.layout.activity_change_phone)
public class ChangePhoneActivity extends MyActivity {
    @ViewInject(R.id.cp_phone_tv)
    private TextView cp_phone_tv;
    @ViewInject(R.id.cp_verification_code)
    private ClearEditTextView cp_verification_code;
    @ViewInject(R.id.cp_new_number)
    private ClearEditTextView cp_new_number;
    @ViewInject(R.id.cp_send_ds)
    private TextView cp_send_ds;
    /**
     * Holds the trimmed number from the latest tap on the send control, even when that tap was
     * rejected as empty; submit needs it to be non-empty.
     */
    private String cp_phone;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("更换手机号");
        initUIData();
    }

    private void initUIData() {
        // Shows the number currently bound in loginData; the new number is typed into a separate
        // box.
        cp_phone_tv.setText(loginData.get_bind_phone());
    }

    @Event(type = View.OnClickListener.class, value = R.id.cp_send_ds)
    private void cp_send_dsClick(View view) {
        cp_phone = cp_new_number.getText().toString().trim();
        if (Strings.isNullOrEmpty(cp_phone)) {
            showToast("请输入您的手机号码！");
        } else {
            mdDialogFactory.showProgressDialog("发送验证码，请稍候...");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("userBindPhone", cp_phone);
            // The code request goes through submitPostNoPsw while the final update uses
            // submitPost; the reply reaches a fresh MyWebClientCallBack tagged
            // UPDATE_PHONE_CODE_TYPE.
            myWebClient.submitPostNoPsw(MyWebClient.UPDATE_PHONE_CODE_ACTION, params, new MyWebClientCallBack(), MyWebClient.UPDATE_PHONE_CODE_TYPE);
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.cp_submit_bt)
    private void cp_submit_btClick(View view) {
        code = cp_verification_code.getText().toString().trim();
        if (Strings.isNullOrEmpty(code)) {
            showToast("验证码不能为空！");
        } else if (Strings.isNullOrEmpty(cp_phone)) {
            showToast("请先获取验证码！");
        } else {
            mdDialogFactory.showProgressDialog("正在提交，请稍候...");
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Sends the number stored at the last code request, not the current box text. If no
            // code was requested on this screen, the check above has stopped the submit.
            params.put("userBindPhone", cp_phone);
            params.put("authCode", code);
            myWebClient.submitPost(MyWebClient.UPDATE_PHONE_ACTION, params, new MyWebClientCallBack(), MyWebClient.UPDATE_PHONE_TYPE);
        }
    }

    class MyWebClientCallBack implements MyWebClient.WebClientCallBack {

        @Override
        public void callBack(JsonMap<String, Object> params, String msg, String type) {
            if (type.equals(MyWebClient.UPDATE_PHONE_CODE_TYPE)) {
                // A state of "0" means failure and reason holds the text to show; any other state,
                // including a missing one, is treated as success.
                if ("0".equals(params.getStr("state"))) {
                    my_show_error_dialog(params.getStr("reason"), ChangePhoneActivity.this);
                } else {
                    showToast("验证码发送成功");
                }
            } else if (type.equals(MyWebClient.UPDATE_PHONE_TYPE)) {
                if ("0".equals(params.getStr("state"))) {
                    my_show_error_dialog(params.getStr("reason"), ChangePhoneActivity.this);
                } else {
                    // Saves cp_phone, the number the code was sent to, so the screen shows it as
                    // bound next time.
                    loginData.set_bind_phone(cp_phone);
                    showToast("提交成功");
                    finish();
                }
            }
            // Runs for both reply types and for any other type, so the progress dialog closes
            // whether the request failed or succeeded.
            mdDialogFactory.dismissProgressDialog();
        }
    }
}

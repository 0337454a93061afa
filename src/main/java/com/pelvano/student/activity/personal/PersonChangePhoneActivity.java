/*
 * Changes the user's phone number using an SMS verification code. A TextWatcher makes the get-code
 * control clickable only when the phone field holds exactly 11 characters; tapping it validates
 * the number with PhoneUtils, stores phoneNo and calls requestVerifyCode, which starts a
 * background countdown once the response body is non-empty. remainingSeconds is shared by onClick,
 * the countdown thread and CountdownHandler: onClick allows a new request only while it equals 60,
 * the thread counts it down, and the handler restores 60 and re-enables the control. Submit sends
 * phoneNo and the code to changePhone; on success it updates UserInfo and posts an EventMessage
 * carrying the new number and the current password.
 */
package com.pelvano.student.activity.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mc.util.PhoneUtils;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.event.ActivityHelper;
import com.pelvano.event.EventMessage;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.student.mobile.BaseActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonChangePhoneActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout leftLinear;
	private TextView titleText, getCodeText, submitButton;
	private EditText phoneEdit, codeEdit;

	private HashMap<String, String> requestParams;
	/**
	 * The number the code was sent to; submit falls back to the field text only while this is
	 * still empty, so editing the field after requesting a code does not change the number
	 * submitted.
	 */
	private String phoneNo = "";
	/**
	 * Created in initView during onCreate, so the handler is bound to the main thread's looper and
	 * handleMessage may touch views.
	 */
	private CountdownHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_change_phone_activity);
		initView();
	}

	private void initView() {
		handler = new CountdownHandler();
		requestParams = new HashMap<String, String>();
		leftLinear = (LinearLayout) findViewById(R.id.id_left_linear);
		titleText = (TextView) findViewById(R.id.text_title);

		phoneEdit = (EditText) findViewById(R.id.id_phone_edit);
		codeEdit = (EditText) findViewById(R.id.id_code_edit);

		getCodeText = (TextView) findViewById(R.id.id_get_code_text);
		submitButton = (TextView) findViewById(R.id.id_submit_button);

		titleText.setText(getResources().getString(R.string.person_change_phone));

		leftLinear.setOnClickListener(this);
		getCodeText.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// The control starts unclickable until the watcher sees 11 characters.
		getCodeText.setClickable(false);
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A length above 11 matches neither branch and leaves the control as it was;
				// deleting back below 11 disables it again.
				int length = ("" + phoneEdit.getText()).length();
				if (length == 11) {
					getCodeText.setBackground(getResources().getDrawable(R.drawable.btn_bg_code_select));
					getCodeText.setTextColor(getResources().getColor(R.color.orange_ff6700));
					getCodeText.setClickable(true);
				} else if (length < 11) {
					getCodeText.setBackground(getResources().getDrawable(R.drawable.btn_bg_code));
					getCodeText.setTextColor(getResources().getColor(R.color.check_courseware));
					getCodeText.setClickable(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		setStatusBarTint(PersonChangePhoneActivity.this, getResources().getColor(R.color.orange_ff6700));
		phoneEdit.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_linear:
			finish();
			break;
		case R.id.id_get_code_text:
			// remainingSeconds equals 60 only before the first countdown and after
			// CountdownHandler resets it, so taps during a countdown return here.
			if (remainingSeconds != 60) {
				return;
			}
			if (PhoneUtils.isValidPhone(phoneEdit.getText().toString())) {
				getCodeText.setEnabled(false);
				phoneNo = "" + phoneEdit.getText().toString().trim();
				requestVerifyCode();
			} else {
				Toast.makeText(PersonChangePhoneActivity.this, "手机号码不正确！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.id_submit_button:
			// Both fields only need to be non-empty; the code itself is checked by the server.
			if (("" + phoneEdit.getText()).equals("") || ("" + codeEdit.getText()).equals("")) {
				Toast.makeText(PersonChangePhoneActivity.this, "必填项不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (phoneNo.equals("")) {
					phoneNo = "" + phoneEdit.getText();
				}
				requestParams.clear();
				requestParams.put("newMobileNo", phoneNo);
				requestParams.put("verifyCode", "" + codeEdit.getText());
				new ApiClient(PersonChangePhoneActivity.this).changePhone(requestParams, new ResponseCallback<String>() {

					@Override
					public void onSuccess(String data) {
						try {
							JSONObject jsonObject = new JSONObject(data);
							if (jsonObject.getString("result").equals("success")) {
								UserInfo.getUser().setMobileNo("" + phoneNo);
								// The payload names the new number as userName and the in-memory
								// password as passWord, then goes out through ActivityHelper as
								// event "10000".
								String post = "{userName:" + phoneNo.toString() + ",passWord:"
										+ UserInfo.getUser().getPassword().toString().trim() + "}";
								ActivityHelper.post(new EventMessage("10000", post));
								Toast.makeText(PersonChangePhoneActivity.this, "修改手机号成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(PersonChangePhoneActivity.this, jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onError(String errorEvent, String message) {

					}
				});
			}
			break;
		}
	}

	private void requestVerifyCode() {
		getCodeText.setEnabled(false); //防止频繁点击
		// A local map is used so the field requestParams, used by submit, is left untouched.
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("mobileNo", phoneNo);
		requestParams.put("codeType", "2");
		requestParams.put("deviceNum", PhoneUtils.getDeviceNum());
		new ApiClient(AppContextHolder.context).sendVerifyCode(requestParams, new ResponseCallback<String>() {
			@Override
			public void onSuccess(String data) {
				// Any non-empty body counts as sent, without parsing. On an empty body or an error
				// the control is re-enabled, and because remainingSeconds is still 60, onClick
				// lets the retry through.
				if (!data.equals("")) {
					startCountdown();
					Toast.makeText(PersonChangePhoneActivity.this, "验证码发送成功！", Toast.LENGTH_LONG).show();

				} else {
					getCodeText.setEnabled(true);
				}
			}

			@Override
			public void onError(String errorEvent, String message) {
				getCodeText.setEnabled(true);
				Toast.makeText(PersonChangePhoneActivity.this, "验证码发送失败！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Seconds left before another code may be requested; 60 means idle.
	 */
	int remainingSeconds = 60;

	/**
	 * Runs once the countdown thread ends, restoring the control's text, colours and enabled state
	 * and setting the counter back to 60 for the next request.
	 */
	class CountdownHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			getCodeText.setText("重发验证码");
			getCodeText.setEnabled(true);
			getCodeText.setBackground(getResources().getDrawable(R.drawable.btn_bg_code_select));
			getCodeText.setTextColor(getResources().getColor(R.color.orange_ff6700));

			remainingSeconds = 60;
		}

	}

	private void startCountdown() {
		new Thread(new Runnable() {
			public void run() {
				// The check uses the old value and the body sees the decremented one: starting at
				// 60, the first pass shows 59 and the last shows 0. That gives 60 passes of about
				// one second each, leaving remainingSeconds at -1 until handleMessage resets it.
				while (remainingSeconds-- > 0) {
					// The update is posted to the UI thread because this loop runs on a worker
					// thread, and the runnable reads remainingSeconds when it executes.
					runOnUiThread(new Runnable() {
						public void run() {
							getCodeText.setText(remainingSeconds + "S重新发送");
							getCodeText.setBackground(getResources().getDrawable(R.drawable.btn_bg_code));
							getCodeText.setTextColor(getResources().getColor(R.color.check_courseware));
						}
					});
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
				// handleMessage ignores the message, so its what value has no effect beyond
				// triggering the reset.
				handler.sendEmptyMessage(0x1111);
			}
		}).start();
	}
}

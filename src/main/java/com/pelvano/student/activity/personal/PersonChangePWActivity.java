/*
 * Changes the signed-in user's password. Each of the three password fields has an eye icon that
 * toggles masking. The confirm button checks that all three are filled and that the new and repeat
 * entries match, then puts the encrypted old and new passwords from PasswordEncryptor into
 * requestParams, and submitPasswordChange posts them. On a "success" result the new plain password
 * is written to the in-memory UserInfo and to UserInfoStore and the screen closes; otherwise a
 * toast shows the server message or a failure notice.
 */
package com.pelvano.student.activity.personal;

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
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.PasswordEncryptor;
import com.pelvano.student.mobile.utils.UserInfoStore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonChangePWActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout leftLinear;
	private TextView titleText, confirmButton;

	private EditText currentPwEdit, newPwEdit, confirmPwEdit;
	private ImageView currentEyeImage, newEyeImage, confirmEyeImage;

	/**
	 * Whether each field currently shows plain text; all start false, so the first tap on an icon
	 * reveals that field.
	 */
	private boolean currentPwVisible, newPwVisible, confirmPwVisible;

	private HashMap<String, String> requestParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_change_pw_activity);
		initView();
	}

	private void initView() {
		requestParams = new HashMap<String, String>();
		leftLinear = (LinearLayout) findViewById(R.id.id_left_linear);
		titleText = (TextView) findViewById(R.id.text_title);

		currentPwEdit = (EditText) findViewById(R.id.id_current_pw_edit);
		newPwEdit = (EditText) findViewById(R.id.id_new_pw_edit);
		confirmPwEdit = (EditText) findViewById(R.id.id_confirm_pw_edit);

		currentEyeImage = (ImageView) findViewById(R.id.id_current_right_image);
		newEyeImage = (ImageView) findViewById(R.id.id_new_right_image);
		confirmEyeImage = (ImageView) findViewById(R.id.id_confirm_right_image);

		confirmButton = (TextView) findViewById(R.id.id_confirm_button);

		titleText.setText("密码修改");

		leftLinear.setOnClickListener(this);
		currentEyeImage.setOnClickListener(this);
		newEyeImage.setOnClickListener(this);
		confirmEyeImage.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		setStatusBarTint(PersonChangePWActivity.this, getResources().getColor(R.color.orange_ff6700));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_linear:
			finish();
			break;
		case R.id.id_current_right_image:
			// Switching the transformation method changes only how the text is drawn, and the icon
			// follows the state. The caret is then moved to the end so it stays after the last
			// character once the field redraws.
			if (currentPwVisible) {
				currentPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				currentEyeImage.setImageResource(R.drawable.login_btn_eyeclose);
				currentPwVisible = false;
			} else {
				currentPwVisible = true;
				currentPwEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				currentEyeImage.setImageResource(R.drawable.login_btn_eyeopen);
			}
			currentPwEdit.postInvalidate();
			CharSequence currentCa = currentPwEdit.getText();
			if (currentCa instanceof Spannable) {
				Spannable spanText = (Spannable) currentCa;
				Selection.setSelection(spanText, currentCa.length());
			}
			break;
		case R.id.id_new_right_image:
			// Same toggle as the current-password field, for the new password.
			if (newPwVisible) {
				newPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				newEyeImage.setImageResource(R.drawable.login_btn_eyeclose);
				newPwVisible = false;
			} else {
				newPwVisible = true;
				newPwEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				newEyeImage.setImageResource(R.drawable.login_btn_eyeopen);
			}
			newPwEdit.postInvalidate();
			CharSequence newPa = newPwEdit.getText();
			if (newPa instanceof Spannable) {
				Spannable spanText = (Spannable) newPa;
				Selection.setSelection(spanText, newPa.length());
			}
			break;
		case R.id.id_confirm_right_image:
			// Same toggle again, for the repeated new password.
			if (confirmPwVisible) {
				confirmPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				confirmEyeImage.setImageResource(R.drawable.login_btn_eyeclose);
				confirmPwVisible = false;
			} else {
				confirmPwVisible = true;
				confirmPwEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				confirmEyeImage.setImageResource(R.drawable.login_btn_eyeopen);
			}
			confirmPwEdit.postInvalidate();
			CharSequence confirmPa = confirmPwEdit.getText();
			if (confirmPa instanceof Spannable) {
				Spannable spanText = (Spannable) confirmPa;
				Selection.setSelection(spanText, confirmPa.length());
			}
			break;
		case R.id.id_confirm_button:
			// The current password is used as typed, while the new and repeat entries are trimmed
			// before both checks, so " abc " and "abc" count as matching.
			String currentPw = "" + currentPwEdit.getText();
			String newPw = "" + newPwEdit.getText().toString().trim();
			String confirmPw = "" + confirmPwEdit.getText().toString().trim();
			if (currentPw.equals("") || newPw.equals("") || confirmPw.equals("")) {
				Toast.makeText(PersonChangePWActivity.this, getString(R.string.pw_not_null), Toast.LENGTH_SHORT)
						.show();
			} else if (!newPw.equals(confirmPw)) {
				Toast.makeText(PersonChangePWActivity.this, getString(R.string.new_pw_difference), Toast.LENGTH_SHORT)
						.show();
			} else {
				// The map is cleared and refilled only after validation passes, and it holds only
				// the encrypted forms.
				requestParams.clear();
				requestParams.put("oldPassword", PasswordEncryptor.encrypt(currentPw));
				requestParams.put("newPassword", PasswordEncryptor.encrypt(newPw));
				submitPasswordChange();
			}
			break;
		}
	}

	/**
	 * Relies on requestParams having been filled by the confirm branch of onClick just before the
	 * call.
	 */
	private void submitPasswordChange() {
		new ApiClient(PersonChangePWActivity.this).changePassword(requestParams, new ResponseCallback<String>() {
			@Override
			public void onSuccess(String data) {
				Logger.print("SSSS", "data==" + data);

				try {
					JSONObject jsonObject = new JSONObject(data);
					if(jsonObject.getString("result").equals("success")) {
						Toast.makeText(PersonChangePWActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						// The new password is read again from the field and trimmed the same way
						// as before encryption, so the stored plain value matches what was sent;
						// the other arguments copy the current user's fields so the saved record
						// stays whole.
						UserInfo.getUser().setPassword(newPwEdit.getText().toString().trim());
						UserInfoStore.saveUser(UserInfo.getUser().getId(), UserInfo.getUser().getUserName(), newPwEdit.getText().toString().trim(), "", UserInfo.getUser().getLoginType(), UserInfo.getUser().getToken(), UserInfo.getUser().getHeadPicture(), UserInfo.getUser().getNickName(), UserInfo.getUser().getMobileNo(), UserInfo.getUser().getUseRealName());
						finish();
					} else {
						// A non-success result shows the server's "message" and keeps the screen
						// open for another try; a JSON parse error is only printed.
						Toast.makeText(PersonChangePWActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onError(String errorEvent, String message) {
				// A request failure logs both values and shows a generic failure toast, leaving
				// the entered text in place.
				Logger.print("SSSS", "errorEvent==" + errorEvent);
				Logger.print("SSSS", "message==" + message);
				Toast.makeText(PersonChangePWActivity.this, "修改密码异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
}

/*
 * Links a third-party login, identified by the "openId" and "type" extras, to an account by phone
 * number and password, or hands off to RegisterAndBindActivity to create one. InputWatcher enables
 * the login button only while both fields hold non-blank text. login sends the encrypted password.
 * On success it stores a UserInfo, returns result 0x1111 to the caller and finishes; on code 22 a
 * ConfirmDialog offers to retry with isForce set. A non-cancelled result from the registration
 * screen is relayed to the caller with the same 0x1111 code.
 */
package com.pelvano.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mc.util.ActivityUtils;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.student.dialog.ConfirmDialog;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.PasswordEncryptor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout backLayout;
	private TextView titleView;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView loginButton;
	private TextView createButton;
	private ImageView eyeButton;
	private String openId;
	private String type;
	private Context context3;
	/**
	 * false means the password field is masked; the eye icon flips it.
	 */
	private boolean passwordVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_account_activity);
		initViews();
	}

	private void initViews() {
		context3 = this;
		backLayout = (LinearLayout) findViewById(R.id.id_left_linear);
		titleView = (TextView) findViewById(R.id.text_title);
		phoneEdit = (EditText) findViewById(R.id.id_phone_edit);
		codeEdit = (EditText) findViewById(R.id.id_code_edit);
		eyeButton = (ImageView) findViewById(R.id.id_code_image);
		loginButton = (TextView) findViewById(R.id.id_login_button);
		createButton = (TextView) findViewById(R.id.id_create_button);

		titleView.setText("绑定账号");

		backLayout.setOnClickListener(this);
		eyeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		createButton.setOnClickListener(this);

		openId = this.getIntent().getStringExtra("openId");
		type = this.getIntent().getStringExtra("type");

		// Must come after setOnClickListener above, because registering a listener makes a view
		// clickable again; the watcher later switches this flag and the background together.
		loginButton.setClickable(false);
		loginButton.setBackground(ContextCompat.getDrawable(context3, R.drawable.login_bg_selector));

		codeEdit.addTextChangedListener(new InputWatcher());
		phoneEdit.addTextChangedListener(new InputWatcher());
		
		this.setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.id_left_linear:
			ActivityUtils.hideKeyboard(backLayout, AppContextHolder.context);
			finish();
			break;
		case R.id.id_code_image:
			// HideReturnsTransformationMethod shows the password as plain text, while
			// PasswordTransformationMethod masks it.
			if (passwordVisible == true) {
				codeEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				eyeButton.setImageResource(R.drawable.login_btn_eyeclose);
				passwordVisible = false;
			} else {
				passwordVisible = true;
				codeEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				eyeButton.setImageResource(R.drawable.login_btn_eyeopen);
			}
			codeEdit.postInvalidate();

			// The caret is moved to the end of the text after the transformation changes, so
			// typing continues where it left off.
			Editable etable = codeEdit.getText();

			if (etable instanceof Spannable) {
				Selection.setSelection((Spannable) etable, etable.length());
			}
			break;
		case R.id.id_login_button:
			// The watcher already blocks clicks while either field is blank; this check turns
			// empty input into a toast instead of a request.
			String phone = phoneEdit.getText() + "";
			String code = codeEdit.getText() + "";
			if (!phone.equals("") && !code.equals("")) {
				login(false);
			} else {
				Toast.makeText(this, "必填项不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.id_create_button: {
			Intent intent = new Intent(BindAccountActivity.this, RegisterAndBindActivity.class);
			intent.putExtra("openId", openId);
			intent.putExtra("type", type);
			// 0x1111 (4369) tags this request so onActivityResult can recognise the answer.
			startActivityForResult(intent, 0x1111);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the UserInfo and makes it the current user through UserInfo.setUser; login passes an
	 * empty openId and loginType "1".
	 */
	private void saveUserInfo(int userId, String userName, String password, String openId,
			String loginType, String token, String headPicture, String nickname, String mobileNo) {
		Logger.debug("Login", "userId=" + userId + " name=" + userName);
		UserInfo user = new UserInfo();
		user.setPassword(password);
		user.setUserName(userName);
		user.setHeadPicture(headPicture);
		user.setId(userId);
		user.setOpenid(openId);
		user.setLoginType(loginType);
		user.setToken(token);
		user.setNickName(nickname);
		user.setMobileNo(mobileNo);
		UserInfo.setUser(user);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {

		switch (requestCode) {
		case 0x1111:
			// Any result other than RESULT_CANCELED means registration finished, so this screen
			// passes 0x1111 on to its own caller and closes.
			if (resultCode == RESULT_CANCELED)
				break;
			Intent intent = new Intent(BindAccountActivity.this, LoginActivity.class);
			this.setResult(0x1111, intent);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * isForce true adds isForce=1; the confirm dialog calls login(true) after the server reports
	 * code 22.
	 */
	private void login(final boolean isForce) {
		((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);

		final String phone = phoneEdit.getText() + "";
		final String code = codeEdit.getText() + "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobileNo", phone);
		// Only the encrypted password goes to the server; the typed text stays in code for storing
		// on success.
		params.put("password", PasswordEncryptor.encrypt(code));
		params.put("openId", openId);
		params.put("type", type);
		if (isForce)
			params.put("isForce", "1");

		Logger.info("SSSS", "phone==" + phone);
		Logger.info("SSSS", "openId==" + openId);
		Logger.info("SSSS", "type==" + type);

		ApiClient commonApi = new ApiClient(this);
		commonApi.bindAccount(params, new ResponseCallback<String>() {

			@Override
			public void onError(String errorEvent, String message) {
				Logger.info("SSSS", "errorEvent==" + errorEvent);
				Logger.info("SSSS", "message==" + message);

			}

			@Override
			public void onSuccess(String data) {
				JSONObject json;
				try {
					json = new JSONObject(data);
					if (json.getString("result").equals("success")) {
						// A success response without data leaves the screen open with no message.
						if (json.has("data")) {
							// data is re-parsed from its string form, which works whether the
							// server sends a nested object or a JSON string.
							JSONObject ss = new JSONObject(json.getString("data"));
							int userId = ss.getInt("userId");
							String userName = ss.getString("userName");
							// The stored password is the trimmed typed text, not the encrypted
							// value that was sent.
							String password = code.trim();
							String loginType = "1";

							// token is read from the top level of the response, beside data, not
							// inside it.
							String token = json.getString("token");
							String headPicture = ss.getString("headPicture");
							String nickname = ss.getString("nickName");
							String mobileNo = ss.getString("mobileNo");

							saveUserInfo(userId, userName, password, "", loginType, token, headPicture,
									nickname, mobileNo);
							Toast.makeText(BindAccountActivity.this, "登录成功", Toast.LENGTH_LONG).show();
							Intent intent = new Intent(BindAccountActivity.this, LoginActivity.class);
							setResult(0x1111, intent);
							uploadDeviceInfo();
							finish();
						}
					} else {
						// Code 22: the account is already bound; ask before forcing the binding.
						if (json.getInt("code") == 22) {
							showConfirmDialog();
						} else
							Toast.makeText(BindAccountActivity.this, json.getString("message"), Toast.LENGTH_SHORT)
									.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	ConfirmDialog loadingDialog = null;

	/**
	 * The dialog is built once and reused; confirming retries the login with isForce before
	 * dismissing the dialog.
	 */
	private void showConfirmDialog() {
		if (loadingDialog == null) {
			loadingDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {

				@Override
				public void onConfirm() {
					login(true);
					loadingDialog.dismiss();
				}
			});
		}

		loadingDialog.show();
	}

	/**
	 * Attached to both fields, so typing in either rechecks both; clickability and background
	 * always change together.
	 */
	public class InputWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			if (!codeEdit.getText().toString().trim().equals("") && !phoneEdit.getText().toString().trim().equals("")) {
				loginButton.setClickable(true);
				loginButton.setBackground(ContextCompat.getDrawable(context3, R.drawable.login_bg));
			} else {
				loginButton.setClickable(false);
				loginButton.setBackground(ContextCompat.getDrawable(context3, R.drawable.login_bg_selector));
			}
		}
	};

}

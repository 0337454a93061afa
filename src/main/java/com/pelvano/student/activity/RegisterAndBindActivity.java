/*
 * Registers a new account by phone number and binds it to the third-party login identity whose
 * openId and type arrive as Intent extras. The get-code button checks the number with
 * PhoneUtils.isMobileNo and calls sendVerifyCode. When the server's reply is non-empty, that
 * method starts a one-second background countdown, and resends are refused until the countdown
 * ends. The submit button checks the agreed flag and that the password and code are non-empty,
 * then copies the fields into mobileNo, password and verifyCode and calls register. On a "success"
 * reply, register stores the user through saveUserInfo, sets result code 4369, uploads device info
 * and finishes. InputWatcher restyles the code and submit buttons after every edit to the three
 * watched fields.
 */
package com.pelvano.student.activity;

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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mc.util.ActivityUtils;
import com.android.mc.util.PhoneUtils;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.PasswordEncryptor;
import com.pelvano.student.mobile.utils.TextValidator;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录帐号绑定
 */
public class RegisterAndBindActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout leftBackLayout, pwLayout;
	private EditText passwordEdit;
	private ImageView eyeCloseImage, agreeIcon;
	private Button getCodeButton, loginButton;
	/**
	 * Tracks which display mode the eye icon last chose; false means masked, and each tap flips
	 * it.
	 */
	private boolean passwordVisible;
	private String mobileNo;// 手机号码
	private String password;// 密码
	/**
	 * 60 means no countdown is running. Any lower value makes sendVerifyCode refuse a new send, and
	 * the countdown thread puts it back to 60 when it ends.
	 */
	private int countdownSeconds = 60;// 倒计时时间
	/**
	 * Goes into the send-code request as "0" while it is zero and as "1" for any other value.
	 */
	private int codeType = 0;// 验证码类型
	/**
	 * The submit button reads this first; while it is false, only the agreement toast is shown.
	 */
	private boolean agreed = true;// true同意
	private TextView titleText;
	private EditText phoneEdit, codeEdit, inviteCodeEdit;
	private String verifyCode;
	/**
	 * Filled from the Intent in initViews and sent unchanged as "openId" in the register request.
	 */
	private String openId;
	/**
	 * Filled from the Intent extra "type" and sent as "type" in the register request.
	 */
	private String loginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_and_bing_activity);
		initViews();
	}

	private void initViews() {
		leftBackLayout = (LinearLayout) findViewById(R.id.id_left_linear);
		pwLayout = (LinearLayout) findViewById(R.id.linear_pw);
		titleText = (TextView) findViewById(R.id.text_title);
		phoneEdit = (EditText) findViewById(R.id.txt_login_phone);
		codeEdit = (EditText) findViewById(R.id.txt_login_password_code);
		passwordEdit = (EditText) findViewById(R.id.txt_login_password);
		eyeCloseImage = (ImageView) findViewById(R.id.login_btn_eyeclose);
		getCodeButton = (Button) findViewById(R.id.login_btn_eyeclose_code);
		loginButton = (Button) findViewById(R.id.bt_login);
		agreeIcon = (ImageView) findViewById(R.id.login_icon_agree);
		inviteCodeEdit = (EditText) findViewById(R.id.txt_invite_code);

		leftBackLayout.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		eyeCloseImage.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		agreeIcon.setOnClickListener(this);
		titleText.setText("注册");

		// getStringExtra returns null when the extra is absent, and that null then goes into the
		// request map.
		openId = getIntent().getStringExtra("openId");
		loginType = getIntent().getStringExtra("type");
		setInputListeners();
		setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));

	}

	/**
	 * 输入框的文字和焦点监听
	 * 
	 */
	private void setInputListeners() {
		// Each field gets its own InputWatcher, but every watcher checks all three fields, so an
		// edit anywhere restyles both buttons.
		phoneEdit.addTextChangedListener(new InputWatcher());
		phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {// 获得焦点
					phoneEdit.setCursorVisible(true);
					// Uses reflection on TextView's private mCursorDrawableRes to swap in the
					// color_cursor drawable; if the lookup or the set throws, the exception is
					// swallowed and the default cursor stays.
					try {
						Field mCursorDrawableRes = TextView.class
								.getDeclaredField("mCursorDrawableRes");
						mCursorDrawableRes.setAccessible(true);
						mCursorDrawableRes.set(phoneEdit,
								R.drawable.color_cursor); // 横线color_cursor
					} catch (Exception e) {
					}
				} else {
					phoneEdit.clearFocus();
				}
			}
		});
		passwordEdit.addTextChangedListener(new InputWatcher());
		passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {// 获得焦点
					// Hides the phone field's cursor, which the phone listener turned on when that
					// field had focus.
					phoneEdit.setCursorVisible(false);
					try {
						Field mCursorDrawableRes = TextView.class
								.getDeclaredField("mCursorDrawableRes");
						mCursorDrawableRes.setAccessible(true);
						mCursorDrawableRes.set(passwordEdit,
								R.drawable.color_cursor); // 横线color_cursor
					} catch (Exception e) {
					}
				} else {
					phoneEdit.clearFocus();
				}
			}
		});
		codeEdit.addTextChangedListener(new InputWatcher());
		codeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {// 获得焦点
					phoneEdit.setCursorVisible(false);
					try {
						Field mCursorDrawableRes = TextView.class
								.getDeclaredField("mCursorDrawableRes");
						mCursorDrawableRes.setAccessible(true);
						mCursorDrawableRes.set(codeEdit,
								R.drawable.color_cursor); // 横线color_cursor
					} catch (Exception e) {
					}
				} else {
					phoneEdit.clearFocus();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_linear:// 左回退键
			ActivityUtils.hideSoftInput(leftBackLayout, AppContextHolder.appContext);
			finish();
			break;
		case R.id.login_btn_eyeclose:// 是否显示密码
			// Switching between the password and plain transformation methods also swaps the eye
			// icon, so the icon always matches passwordVisible.
			if (passwordVisible) {
				passwordEdit.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				eyeCloseImage.setImageResource(R.drawable.login_btn_eyeclose);
				passwordVisible = false;
			} else {
				passwordVisible = true;
				passwordEdit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				eyeCloseImage.setImageResource(R.drawable.login_btn_eyeopen);
			}
			passwordEdit.postInvalidate();
			// Puts the caret back at the end of the text after the display mode changes.
			Editable eText = passwordEdit.getText();
			if (eText instanceof Spannable) {
				Selection.setSelection((Spannable) eText, eText.length());
			}
			break;
		case R.id.bt_login:// 注册按钮
			// Checks run in this order: agreement, password, then code; the phone field is read as
			// it stands at this point.
			if (agreed) {
				if (TextValidator.isEmpty(passwordEdit.getText().toString())) {
					// Toast durations 1 and 0 are Toast.LENGTH_LONG and Toast.LENGTH_SHORT.
					Toast.makeText(RegisterAndBindActivity.this, "请输入密码", 1)
							.show();
				} else if (TextValidator.isEmpty(codeEdit.getText().toString())) {
					Toast.makeText(RegisterAndBindActivity.this, "请输入验证码", 1)
							.show();
				} else {
					// Appending "" turns each Editable into a String snapshot for the request.
					mobileNo = phoneEdit.getText() + "";
					password = passwordEdit.getText() + "";
					verifyCode = codeEdit.getText() + "";
					register();
				}
			} else {
				Toast.makeText(RegisterAndBindActivity.this, "请同意星桥学堂用户协议！", 1)
						.show();
			}
			break;
		case R.id.login_btn_eyeclose_code:// 获取验证码
			if (PhoneUtils.isMobileNo(phoneEdit.getText().toString())) {
				mobileNo = phoneEdit.getText() + "";
				sendVerifyCode();
			} else {
				Toast.makeText(RegisterAndBindActivity.this, "手机号码不正确！", 0)
						.show();
			}
			break;
		}

	}

	/**
	 * 获取验证码的操作
	 * 
	 */
	private void sendVerifyCode() {
		// Focus moves to the code field before the countdown guard runs, so it moves even when the
		// send is refused.
		codeEdit.requestFocus();
		// 根据倒计时决定是否请求网络
		if (countdownSeconds < 60) {
			Toast.makeText(RegisterAndBindActivity.this, "不能重复发送！", 0).show();
		} else {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("mobileNo", phoneEdit.getText().toString().trim());
			// Sends whole seconds: for example, 12345678 ms becomes "12345".
			maps.put("timestamp", String.valueOf(System.currentTimeMillis()
					/ (long) 1000));
			maps.put("codeType", codeType == 0 ? "0" : "1");
			maps.put("deviceNum", PhoneUtils.getDeviceId());
			ApiClient apiClient = new ApiClient(AppContextHolder.appContext);
			apiClient.sendVerifyCode(maps, new ResponseCallback<String>() {
				@Override
				public void onSuccess(String res) {
					// An empty reply gives no toast and starts no countdown, so the button stays
					// enabled.
					if (!res.equals("")) {
						Toast.makeText(RegisterAndBindActivity.this, "验证码发送成功", 1)
								.show();
						// 开始倒计时刷新界面
						startCountdown();
						// The button stays disabled until the countdown's final UI step re-enables
						// it.
						getCodeButton.setEnabled(false);
					}
				}

				@Override
				public void onFailure(String errorNo, String strMsg) {
					Toast.makeText(RegisterAndBindActivity.this, "验证码发送失败！", 1)
							.show();
				}
			});
		}
	}

	/**
	 * 倒计时刷新界面
	 * 
	 */
	private void startCountdown() {
		// 倒计时
		getCodeButton.setTextColor(getResources().getColor(
				R.color.gray_c3c6c9));
		getCodeButton.setBackgroundResource(R.drawable.btn_bg_code);
		// The countdown runs on a plain thread and sleeps between ticks, and every view change is
		// posted through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Post-decrement: the first pass tests 60 and shows 59, and the sixtieth pass
				// tests 1 and leaves 0. Each posted runnable reads the field when it runs, not
				// when it was posted, so the zero check there triggers the re-enable.
				while (countdownSeconds-- > 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getCodeButton.setText(countdownSeconds + "S重新发送");
							if (countdownSeconds == 0) {
								getCodeButton.setText("重发验证码");
								getCodeButton.setEnabled(true);
								getCodeButton.setTextColor(getResources()
										.getColor(R.color.text_register));
								getCodeButton
										.setBackgroundResource(R.drawable.btn_bg_code_on);
							}
						}
					});
					try {
						// An interrupted sleep is ignored and the loop simply goes on to the next
						// tick.
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
				// The loop leaves the value at -1; resetting it to 60 lets sendVerifyCode send again.
				countdownSeconds = 60;
			}
		}).start();
	}

	/**
	 *  注册提交
	 */
	private void register() {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("mobileNo", mobileNo);
		maps.put("verifyCode", verifyCode);
		// Only the copy sent in the request is encrypted; the field keeps the typed text, which
		// saveUserInfo later receives.
		maps.put("password", PasswordEncryptor.encrypt(password));
		maps.put("openId", openId);
		maps.put("type", loginType);
		maps.put("inviteCode", inviteCodeEdit.getText().toString().trim());

		// "source" is set in two steps, and isAoApp wins: a live build that is also the ao app
		// sends "aoapp".
		if(AppFlags.isLive) {
			maps.put("source", "live");
		}else{
			maps.put("source", "");
		}
		if (PhoneUtils.isAoApp(context)) {
			maps.put("source", "aoapp");
		}
		
		// Four platform values come from two flags; for example, a pad that is not the ao app
		// sends "stu_pad".
		if (PhoneUtils.isPad(context)) {
			if (PhoneUtils.isAoApp(context)) {
				maps.put("platform", "aostu_pad");
			} else {
				maps.put("platform", "stu_pad");
			}
		} else {
			if (PhoneUtils.isAoApp(context)) {
				maps.put("platform", "aostu_phone");
			} else {
				maps.put("platform", "stu_phone");
			}
		}
		
		ApiClient apiClient = new ApiClient(RegisterAndBindActivity.this);
		apiClient.registerAndBind(maps, new ResponseCallback<String>() {

			@Override
			public void onSuccess(String data) {
				Logger.log("SSSS", "data==" + data);
				JSONObject mJsonObject1;
				try {
					mJsonObject1 = new JSONObject(data);
					// Expects "result" and "token" at the top level and the user object as a
					// string under "data". On success without "data" nothing happens, and a
					// missing key lands in the catch, which prints and shows a toast.
					if (mJsonObject1.getString("result").equals("success")) {
						if (mJsonObject1.has("data")) {
							JSONObject mJsonObject = new JSONObject(mJsonObject1.getString("data"));

							// The login type passed is a fixed "1", and the empty string goes to
							// the UserInfo openid slot, not this.openId.
							saveUserInfo(mJsonObject.getInt("userId"),
									mJsonObject.getString("userName"),
									password, "", "1",
									mJsonObject1.getString("token"),
									mJsonObject.getString("headPicture"),
									mJsonObject.getString("nickName"));
							Toast.makeText(RegisterAndBindActivity.this, "登录成功", 1)
									.show();
							Intent intent = new Intent(
									RegisterAndBindActivity.this,
									BindAccountActivity.class);
							// Result code 4369 is returned with an Intent that carries no extras.
							setResult(4369, intent);
							uploadDeviceInfo();
							finish();
						}
					} else {
						// A non-success result shows the server's "message"; if that key is
						// missing, the catch shows the generic failure toast.
						Toast.makeText(RegisterAndBindActivity.this,
								mJsonObject1.getString("message"), 0).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RegisterAndBindActivity.this, "注册失败！", 1)
							.show();
				}
			}

			@Override
			public void onFailure(String errorEvent, String message) {
				Logger.log("SSSS", "errorEvent==" + errorEvent);
				Logger.log("SSSS", "message==" + message);
				Toast.makeText(RegisterAndBindActivity.this, "注册失败！", 1)
						.show();
			}
		});

	}


	/**
	 *  同步用户资料，至本地
	 * @param userId
	 * @param userName
	 * @param password
	 * @param orgId
	 * @param userType
	 * @param token
	 */
	private void saveUserInfo(int userId, String userName, String password,
			String orgId, String userType, String token, String HeadPicture,
			String nickName) {
		// Copies the arguments onto a new UserInfo and hands it to UserInfo.setUser as the current
		// user; orgId fills the openid field.
		Logger.d("Login", "userId=" + userId + " name=" + userName);
		UserInfo user = new UserInfo();
		user.setPassword(password);
		user.setUserName(userName);
		user.setHeadPicture(HeadPicture);
		user.setId(userId);
		user.setOpenid(orgId);
		user.setLoginType(userType);
		user.setToken(token);
		user.setNickName(nickName);
		// 保存用户至本地
		UserInfo.setUser(user);

	}

	/**
	 * 输入框监听器
	 */
	public class InputWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// This is only a length check for the button style; real number validation happens
			// when the button is tapped.
			if (phoneEdit.getText().length() == 11) {
				getCodeButton.setTextColor(getResources().getColor(
						R.color.text_register));
				getCodeButton.setBackgroundResource(R.drawable.btn_bg_code_on);
			} else {
				getCodeButton.setTextColor(getResources().getColor(
						R.color.text_version));
				getCodeButton.setBackgroundResource(R.drawable.btn_bg_code);
			}
			// The invite code is not watched; if any of phone, password or code is blank after
			// trimming, the selector background is used.
			if (phoneEdit.getText().toString().trim().equals("")
					|| passwordEdit.getText().toString().trim().equals("")
					|| codeEdit.getText().toString().trim().equals("")) {
				loginButton.setBackground(ContextCompat.getDrawable(
						RegisterAndBindActivity.this,
						R.drawable.login_bg_selector));
			} else {
				loginButton.setBackground(ContextCompat.getDrawable(
						RegisterAndBindActivity.this, R.drawable.login_bg));
			}

		}
	}
}

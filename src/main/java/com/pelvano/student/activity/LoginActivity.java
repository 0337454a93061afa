/*
 * Runs the student login screen, which supports a mobile-number and password login, a
 * partner-channel login, and QQ or WeChat authorization followed by a server-side third-party
 * login. onCreate builds the views, wires the listeners, then prefills the fields from the stored
 * user or from the stored mobile number, and may start a forced password login at once. Every
 * successful path saves the account through UserInfoStore, sets RESULT_OK with a
 * MainFragmentActivity intent and finishes. Server code 22 opens a shared confirm dialog that
 * repeats the last login with isForce=1. Third-party logins that are not yet bound hand off to a
 * bind screen. State passes between steps through the openId, loginType and thirdLoginParams
 * fields.
 */
package com.pelvano.student.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mc.app.AppContext;
import com.android.mc.common.StringUtils;
import com.android.mc.util.ActivityUtils;
import com.android.mc.util.PhoneUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.event.ActivityHelper;
import com.pelvano.event.EventMessage;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.ucpaas.storage.PreferenceHelper;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.student.dialog.ConfirmDialog;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.PasswordEncryptor;
import com.pelvano.student.mobile.utils.ToastUtil;
import com.pelvano.student.mobile.utils.UserInfoStore;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	TextView loginTitle;
	RelativeLayout headLayout;
	RelativeLayout registerLayout;
	RelativeLayout passwordLayout;
	View lineView;
	TextView registerText;
	TextView findPasswordText;
	TextView headTitleText;

	LinearLayout rootLayout;// 根

	RelativeLayout backLayout;// 返回
	ImageView backImage;
	ImageView eyeCloseImage;
	EditText phoneEdit;// 手机编辑框
	EditText passwordEdit;// 密码编辑框
	Button loginButton;// 登陆

	LinearLayout bottomLayout;// 底部按钮
	RelativeLayout qqLoginLayout;// QQ
	RelativeLayout wxLoginLayout;// 微信

	/**
	 * Filled only when a QQ or WeChat authorization starts; onActivityResult fetches the instance
	 * again itself instead of reading this field.
	 */
	private UMShareAPI shareApi = null;// 友盟
	Context context1;

	/**
	 * Request code for BindAccountActivity; onActivityResult treats any non-cancelled return with
	 * it as a finished login.
	 */
	public static final int REQUEST_BIND_ACCOUNT = 4369;
	/**
	 * Set by whichever third-party step last produced an openid, then sent as the openId extra
	 * when an unbound account is passed to a bind screen.
	 */
	public String openId;// 友盟授权第三方openid
	/**
	 * Request body for requestThirdLogin, shared by the QQ/WeChat path, the partner path and the
	 * force-login dialog. It can therefore still hold isForce=1 from an earlier confirm until
	 * authorizeThirdParty clears it.
	 */
	private HashMap<String, String> thirdLoginParams;// 请求第三方登陆参数
	/**
	 * Type code sent with the bind intent: "1" for QQ, "2" for WeChat, "3" for the partner
	 * account.
	 */
	private String loginType;// 第三方类型

	/**
	 * Overwritten in onCreate by the isAutoLogin extra, which defaults to true, and forced back to
	 * true by fillLoginInfo when a userMoblie extra is given.
	 */
	private boolean autoLogin = true;
	/**
	 * When true, every back path finishes with result code 1344 so the caller can tell this screen
	 * was left without logging in.
	 */
	private boolean fromCourseLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Must run first: it looks up every view and sets context1, and the listeners below and
		// fillLoginInfo dereference both.
		initViews();
		try {
			ActivityHelper.register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The compact title stays hidden until either input field gains focus; neither focus
		// listener shows the full header again.
		headTitleText.setVisibility(View.GONE);

		// The watchers are attached before fillLoginInfo, so the setText calls there also run the
		// enable check. fillLoginInfo then sets the button state explicitly anyway.
		phoneEdit.addTextChangedListener(new LoginTextWatcher());
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phoneEdit.setCursorVisible(true);
					try {
						// Reflection swaps the cursor drawable through a private TextView field.
						// If the field cannot be found or set, the exception is swallowed and the
						// default cursor stays.
						Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
						f.setAccessible(true);
						f.set(phoneEdit, R.drawable.color_cursor);
					} catch (Exception ignored) {
					}
					headLayout.setVisibility(View.GONE);
					headTitleText.setVisibility(View.VISIBLE);
				}
			}
		});

		passwordEdit.addTextChangedListener(new LoginTextWatcher());
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Hides the phone field's cursor while the password field has focus. The phone
					// listener turns it back on when focus returns.
					phoneEdit.setCursorVisible(false);
					try {
						Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
						f.setAccessible(true);
						f.set(passwordEdit, R.drawable.color_cursor);
					} catch (Exception ignored) {
					}
					headLayout.setVisibility(View.GONE);
					headTitleText.setVisibility(View.VISIBLE);
				}
			}
		});

		String userMoblie = getIntent().getStringExtra("userMoblie");
		String newPassword = getIntent().getStringExtra("newPassword");
		// Read before fillLoginInfo, because that method both reads this flag and may override it.
		autoLogin =getIntent().getBooleanExtra("isAutoLogin", true);
		int statusBarColor = getResources().getColor(R.color.orange_ff6700);
		setStatusBarTint(this, statusBarColor);
		// With a saved user and autoLogin true, this already sends a forced login request during
		// onCreate.
		fillLoginInfo(userMoblie, newPassword);

		// Read after the autofill request was sent, but before any response can come back, because
		// the callbacks arrive later on the main thread.
		fromCourseLogin = getIntent().getBooleanExtra("ACTIVITY_LOGIN_COURSE",false);
	}

	// 填充用户名和密码
	private void fillLoginInfo(String userMoblie, String newPasword) {
		// Prefills from the saved user unless the caller passed isClearCache=true; in that case
		// the stored mobile number is used instead.
		if (UserInfo.getUser() != null
				&& !this.getIntent().getBooleanExtra("isClearCache", false)) {
			phoneEdit.setText(UserInfo.getUser().getUserName().toString());
			passwordEdit.setText(UserInfo.getUser().getPassword());
			
			// A non-empty userMoblie extra replaces the saved user name and turns autoLogin on,
			// even when isAutoLogin=false was passed.
			if (userMoblie != null && !userMoblie.equals("")) {
				phoneEdit.setText(userMoblie);
				autoLogin =true;
			}

			if (newPasword != null && !newPasword.equals("")) {
				passwordEdit.setText(newPasword);
			}
			// Passes isForce so the server is told to take over any session on another device,
			// with no code-22 prompt.
			if (autoLogin) {
				loginWithPassword(true);
			}
			// The saved-user branch always enables the button, even if the saved password is
			// empty; later typing in either field rechecks it.
			loginButton.setClickable(true);
			this.loginButton.setBackground(ContextCompat.getDrawable(
					context1, R.drawable.btn_bg_common_selector));
		} else {
			// Fallback prefill: only the phone number comes from preferences, so with an empty
			// password the button starts disabled.
			String mobilePhone = PreferenceHelper.getInstance(AppContext.context, null).getString(
					"mobileNo");
			if (mobilePhone != null && !mobilePhone.equals("")) {
				phoneEdit.setText(mobilePhone);
			}
			loginButton.setClickable(false);
			this.loginButton.setBackground(ContextCompat.getDrawable(
					context1, R.drawable.login_bg_selector));
		}
	}

	// 初始化控件
	private void initViews() {

		context1 = this; // 初始化上下文
		// Created here instead of at declaration, so it exists before any click can reach
		// authorizeThirdParty or loginWithPartnerAccount.
		thirdLoginParams=new HashMap<>();

		loginTitle = (TextView) findViewById(R.id.txt_login_title);
		phoneEdit = (EditText) findViewById(R.id.txt_login_phone);
		passwordEdit = (EditText) findViewById(R.id.txt_login_password);
		headLayout = (RelativeLayout) findViewById(R.id.rl_head);
		registerLayout = (RelativeLayout) findViewById(R.id.relative_register);
		lineView = (View) findViewById(R.id.view_line);
		passwordLayout = (RelativeLayout) findViewById(R.id.relative_password);
		headTitleText = (TextView) findViewById(R.id.txt_login_head_title);
		registerText = (TextView) findViewById(R.id.txt_mobile_register);
		findPasswordText = (TextView) findViewById(R.id.txt_find_password);

		rootLayout = (LinearLayout) findViewById(R.id.ll_root_view2);
		backLayout = (RelativeLayout) findViewById(R.id.login_back);
		backImage = (ImageView) findViewById(R.id.img_login_back);
		eyeCloseImage = (ImageView) findViewById(R.id.login_btn_eyeclose);
		loginButton = (Button) findViewById(R.id.bt_login);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
		qqLoginLayout = (RelativeLayout) findViewById(R.id.qq_login_relative);
		wxLoginLayout = (RelativeLayout) findViewById(R.id.wx_login_relative);

		backLayout.setOnClickListener(this);
		eyeCloseImage.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerText.setOnClickListener(this);
		findPasswordText.setOnClickListener(this);
		qqLoginLayout.setOnClickListener(this);
		wxLoginLayout.setOnClickListener(this);

		loginTitle.setText("欢迎登录" + getResources().getString(com.cjj.R.string.app_name));
		headTitleText.setText("登录" + getResources().getString(com.cjj.R.string.app_name));
		
		// On the partner channel, the QQ/WeChat row, the password-recovery link and the divider
		// are hidden, and the register link is centered.
		if(AppFlags.partnerChannel){
			this.bottomLayout.setVisibility(View.GONE);
			registerText.setText("注册");
			registerLayout.setGravity(Gravity.CENTER);
			passwordLayout.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_back:// 返回
			ActivityUtils.hideSoftInput(backImage, AppContext.context);
			// Both back targets share this behavior: hide the keyboard, set 1344 only for a
			// course-originated login, then finish.
			if(fromCourseLogin){
				setResult(1344);
			}
			finish();
			break;
		
		case R.id.img_login_back:// 返回
			ActivityUtils.hideSoftInput(backImage, AppContext.context);
			if(fromCourseLogin){
				setResult(1344);
			}
			finish();
			break;
		case R.id.login_btn_eyeclose:// 显示/隐藏密码
			Drawable rightImage = null;
			// Works as a toggle. When the flag is false the field is masked and the closed-eye
			// icon shown, and the flag becomes true. When it is true the text is revealed with the
			// open-eye icon, and the flag becomes false. Since it starts true, the first tap
			// reveals the text.
			if (!passwordVisible) {
				passwordEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				rightImage = getResources().getDrawable(
						R.drawable.login_btn_eyeclose);
				eyeCloseImage.setBackground(rightImage);
				passwordVisible = true;
			} else {
				passwordVisible = false;
				passwordEdit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				rightImage = getResources().getDrawable(
						R.drawable.login_btn_eyeopen);
				eyeCloseImage.setBackground(rightImage);
			}
			passwordEdit.postInvalidate();
			// Changing the transformation method can move the cursor, so the selection is set back
			// to the end of the text.
			CharSequence charSequence = passwordEdit.getText();
			if (charSequence instanceof Spannable) {
				Spannable spannable = (Spannable) charSequence;
				Selection.setSelection(spannable, charSequence.length());
			}
			break;
		case R.id.bt_login:// 登陆
			
			passwordEdit.clearFocus();
			// On the partner channel, the button trades the credentials for an openid through
			// loginWithPartnerAccount instead of doing a password login.
			if(AppFlags.partnerChannel){
				loginWithPartnerAccount();
			}else {
				loginWithPassword(false);
			}
			break;
		case R.id.txt_mobile_register:// 注册
			if (AppFlags.partnerChannel) {
				// The partner channel registers through a web page in WebCommonActivity and breaks
				// out before the native register flow below.
				Intent intent00 = new Intent(LoginActivity.this,
						WebCommonActivity.class);
				intent00
						.putExtra("url",
								"https://graph.ciwong.com/oauth/wapauthorize?client_id=YOUR_CLIENT_ID"
										+ "&redirect_uri=http://m.tutor.example/wap/callback/ciwong"
										+ "&response_type=code#web_reg");
				intent00.putExtra("tid", "0");
				startActivity(intent00);
				break;
			}
			// Type 0 opens RegisterActivity in registration mode and this screen finishes right
			// away. Type 1 below opens it in recovery mode and keeps this screen open for the
			// result.
			Intent intent1 = new Intent(LoginActivity.this,
					RegisterActivity.class);
			intent1.putExtra("type", 0);// 0，注册；1，找回密码
			startActivityForResult(intent1, 2945);
			this.finish();
			break;
		case R.id.txt_find_password:// 找回密码
			Intent intent2 = new Intent(LoginActivity.this,
					RegisterActivity.class);
			intent2.putExtra("type", 1);// 0，注册；1，找回密码
			startActivityForResult(intent2, 2946);
			break;
		// loginType is set before authorization starts, so it is already in place if the server
		// later reports the account as unbound.
		case R.id.qq_login_relative:// QQ授权
			loginType = "1";
			authorizeThirdParty(SHARE_MEDIA.QQ);
			break;
		case R.id.wx_login_relative:// 微信授权
			loginType = "2";
			authorizeThirdParty(SHARE_MEDIA.WEIXIN);
			break;

		}
	}

	/**
	 * Starts true, which by the toggle logic above means the first tap reveals the password.
	 */
	boolean passwordVisible = true;// 密码是否隐藏显示

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded first so the UMAuthListener passed to doOauthVerify receives the result of the
		// QQ or WeChat authorization screen.
		UMShareAPI.get(this).onActivityResult(
				requestCode, resultCode, data);
		// A return from the bind screen, unless cancelled, ends this screen with RESULT_OK.
		if (requestCode == REQUEST_BIND_ACCOUNT && resultCode != RESULT_CANCELED) {
			this.setResult(Activity.RESULT_OK,
					new Intent(context1, MainFragmentActivity.class));
			this.finish();
		}
		// Result code 1001 carrying username and password extras fills both fields and logs in
		// without the force flag. Either extra may be null, which leaves that field empty.
		if (resultCode == 1001 && data != null) {
			String userName = data.getStringExtra("username");
			String passWord = data.getStringExtra("password");
			phoneEdit.setText(userName);
			passwordEdit.setText(passWord);
			String userString = "{userName:" + phoneEdit.getText().toString()
					+ ",passWord:" + passwordEdit.getText().toString().trim()
					+ "}";
			loginWithPassword(false);
		}
	}

	/**
	 * 登录事件
	 * 
	 * @param message
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoginEvent(EventMessage message) {
		// Code "10000" posted on the event bus from elsewhere closes this screen; this activity
		// subscribes through ActivityHelper.register in onCreate.
		if (message.getCode().equals("10000")) {
			finish();
		}
	}

	/**
	 * 密码登陆
	 * 
	 */
	private void loginWithPassword(boolean isForce) {
		// 取消软键盘
		ActivityUtils.hideSoftInput(loginButton, AppContext.context);

		HashMap<String, String> params = new HashMap<String, String>();
		// The number is trimmed. The password is trimmed, then passed through PasswordEncryptor,
		// so the raw text is never sent in this request.
		params.put("mobileNo", phoneEdit.getText().toString().trim());
		params.put("password",
				PasswordEncryptor.encrypt(this.passwordEdit.getText().toString()
						.trim()));
		params.put("sysInfo", "ANDROID");
		params.put(
				"deviceInfo",
				com.pelvano.libs.business.DeviceInfo.deviceModel + ":"
						+ com.pelvano.libs.business.DeviceInfo.systemVersion);
		params.put("umengAppKey", "");
		params.put("appSource", PhoneUtils.getAppSource(AppContextHolder.context));
		params.put("type", "STU");
		params.put("from", "2");
		// isForce is added only on forced attempts; a normal login leaves the key out instead of
		// sending "0".
		if(isForce){
			params.put("isForce","1");
		}

		ApiClient clien = new ApiClient(this);
		clien.login(params, new ResponseCallback<String>() {

			@Override
			public void onSuccess(String data) {

				Logger.log("SSSS", "data received");

				try {
					JSONObject object = new JSONObject(data);
					String result = object.getString("result");
					String message = object.getString("message");

					// Only a result of "fail" is treated as an error. Any other result without a
					// data object ends with no toast and no navigation.
					if (result.equals("fail")) {
						int code =object.getInt("code");
						// 22：账号已在其他设备登录，询问是否强制登录
						if(code ==22){
							showForceLoginDialog(false);
						}else{
							Toast.makeText(context1, message, Toast.LENGTH_LONG).show();
						}
					} else {
						// A missing key such as token or userId throws JSONException, which ends
						// in the generic failure toast without saving anything.
						if (object.has("data")) {
							AppFlags.loggedIn = true;
							JSONObject jsonData = new JSONObject(
									object.getString("data"));

							// The stored password is the field's trimmed plain text, not the
							// encrypted value sent to the server; "1" and the empty string are
							// passed through as given.
							UserInfoStore
									.save(jsonData.getInt("userId"),
											jsonData.getString("userName"),
											LoginActivity.this.passwordEdit.getText()
													.toString().trim(), "",
											"1",
											object.getString("token"),
											jsonData.getString("headPicture"),
											jsonData.getString("nickName"),
											jsonData.getString("mobileNo"),
											jsonData.getString("realName"));
							Toast.makeText(context1, "登录成功",
									Toast.LENGTH_SHORT).show();
							Intent i = new Intent(context1,
									MainFragmentActivity.class);
							setResult(Activity.RESULT_OK, i);

							// Runs before the login event is posted and before finish, so device
							// registration starts while this activity still exists.
							uploadDeviceInfo();
							
							// Code "10002" tells other subscribers that a password login
							// succeeded; the third-party path below does not post it.
							ActivityHelper.post(new EventMessage(
									"10002",""));
							LoginActivity.this.finish();
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
					Toast.makeText(context1, "登录失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(String errorCode, String message) {
				Toast.makeText(context1, "登录失败", Toast.LENGTH_LONG).show();

			}

		});

	}

	/*
	 * 拦截系统返回按钮,结束当前Activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(fromCourseLogin){
				setResult(1344);
			}
			finish();// 结束当前Activity.
			return false;
		}
		return false;
	}

	// 先用账号密码换取第三方openid，再走第三方登陆
	private void loginWithPartnerAccount() {
		ActivityUtils.hideSoftInput(loginButton, AppContext.context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", "YOUR_CLIENT_ID");
		params.put("grant_type", "password");

		params.put("username", phoneEdit.getText().toString().trim());
		params.put("password",
				this.passwordEdit.getText().toString().trim());

		// A password-grant token request: the trimmed credentials are sent as plain query
		// parameters, and the response is expected to carry an openid.
		commonInstance.get("https://graph.ciwong.com/oauth/token?",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Logger.log("SSSS", "onSuccess");
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(new String(responseBody));
							// A response without openid throws JSONException, which shows the
							// failure toast; a transport failure below only logs and shows nothing
							// to the user.
							openId =jsonObject.getString("openid");

							loginType = "3";
							thirdLoginParams.put("openId", openId);
							thirdLoginParams.put("type", "3");

							// Unlike authorizeThirdParty, this path does not clear
							// thirdLoginParams first, so keys left from earlier attempts are kept.
							requestThirdLogin();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context1, "登录失败", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Logger.log("SSSS", "onFailure==");
					}
				}, "");
	}

	// 切换软键盘
	private void toggleSoftInput() {
		// Toggles the keyboard only when the input method reports itself active; no code in this
		// class calls this method.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * 根据输入内容切换登录按钮状态
	 */
	public class LoginTextWatcher implements TextWatcher {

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
			// Each field has its own watcher instance, but both check the two fields, so the
			// button is enabled only when neither trimmed value is empty; whitespace alone counts
			// as empty.
			if (phoneEdit.getText().toString().trim().equals("")
					|| passwordEdit.getText().toString().trim().equals("")) {
				loginButton.setClickable(false);
				loginButton.setBackground(ContextCompat
						.getDrawable(context1, R.drawable.login_bg_selector));

			} else {
				loginButton.setClickable(true);
				loginButton
						.setBackground(ContextCompat.getDrawable(context1,
								R.drawable.btn_bg_common_selector));
			}
		}

	}

	// 授权第三方
	private void authorizeThirdParty(final SHARE_MEDIA share_media) {

		// Clearing drops the openId, type and any isForce=1 from an earlier attempt, so a new
		// authorization starts as a normal, non-forced login.
		thirdLoginParams.clear();

		shareApi = UMShareAPI.get(this);

		shareApi.doOauthVerify(this, share_media, new UMAuthListener() {

			@Override
			public void onComplete(SHARE_MEDIA platform, int action,
					Map<String, String> data) {
				Toast.makeText(LoginActivity.this, "授权完成", Toast.LENGTH_SHORT)
						.show();
				// An empty or missing openid is reported as a busy server and stops the flow; no
				// request is sent.
				openId = data.get("openid");

				Logger.log("SSSS", "openId==" + openId);

				if (StringUtils.isEmpty(openId)) {
					Toast.makeText(LoginActivity.this, "服务器忙，请稍后再试",
							Toast.LENGTH_SHORT).show();
				} else {
					thirdLoginParams.put("openId", openId);
					// The type code depends on the platform that completed, and only QQ and WeChat
					// continue; any other platform stops here with no request.
					if (platform == SHARE_MEDIA.WEIXIN) {
						thirdLoginParams.put("type", "2");
						requestThirdLogin();
					} else if (platform == SHARE_MEDIA.QQ) {
						thirdLoginParams.put("type", "1");
						requestThirdLogin();
					}
				}
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				ToastUtil.show(LoginActivity.this, "授权错误");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				ToastUtil.show(LoginActivity.this, "授权取消");
			}
		});
	}

	// 请求第三方登陆
	private void requestThirdLogin() {

		ApiClient apiCLient = new ApiClient(this, "/user/thirdLogin");
		apiCLient.thirdLogin(thirdLoginParams, new ResponseCallback<String>() {

			@Override
			public void onSuccess(String data) {
				Logger.log("SSSS", "data received");

				try {
					JSONObject object = new JSONObject(data);
					String result = object.getString("result");

					// Success without a data object does nothing. Success with data saves the
					// user, whose password field may be empty on this path, and finishes with
					// RESULT_OK. It neither uploads device info nor posts the login event.
					if (result.equals("success")) {
						if (object.has("data")) {
							JSONObject jsonData = new JSONObject(
									object.getString("data"));

							UserInfoStore
									.save(jsonData.getInt("userId"),
											jsonData.getString("userName"),
											LoginActivity.this.passwordEdit.getText()
													.toString().trim(), "",
											"1",
											object.getString("token"),
											jsonData.getString("headPicture"),
											jsonData.getString("nickName"),
											jsonData.getString("mobileNo"),
											jsonData.getString("realName"));
							Toast.makeText(context1, "登录成功", Toast.LENGTH_LONG)
									.show();
							Intent i = new Intent(context1,
									MainFragmentActivity.class);
							setResult(Activity.RESULT_OK, i);
							finish();
						}
					} else {
						// The code is compared as a string here, while the password path reads it
						// with getInt. A missing code key throws and ends in the failure toast.
						String code = object.getString("code");
						// 61：第三方账号未绑定
						if (code.equals("61")) {
							Toast.makeText(LoginActivity.this,
									object.getString("message"),
									Toast.LENGTH_SHORT).show();
							// The partner channel starts its register-and-bind screen without
							// waiting for a result. The other channels wait on
							// REQUEST_BIND_ACCOUNT, so onActivityResult can close this screen
							// after binding.
							if(AppFlags.partnerChannel){
								Intent intent = new Intent(
										LoginActivity.this,
										RegisterAndBindActivity.class);
								intent.putExtra("openId", openId);
								intent.putExtra("type", loginType);
								startActivity(intent);
							}else{
								Intent intent = new Intent(
										LoginActivity.this,
										BindAccountActivity.class);
								intent.putExtra("openId", openId);
								intent.putExtra("type", loginType);
								startActivityForResult(intent,
										REQUEST_BIND_ACCOUNT);
							}
						} else if(code.equals("22")){
							showForceLoginDialog(true);
						} else {
							Toast.makeText(LoginActivity.this,
									object.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context1, "登录失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(String errorCode, String message) {
				Toast.makeText(context1, "登录失败", Toast.LENGTH_LONG).show();
			}
		});
	}

    ConfirmDialog forceLoginDialog = null;
    private boolean forceThirdLogin = false;
    /**
     * The dialog is built on the first call and reused afterwards; each call sets which login
     * its confirm repeats. On confirm, true resends the third-party login with isForce=1, and false repeats the
     * password login with isForce=1.
     */
    private void showForceLoginDialog(final boolean forceLogin){
        // Stored in a field, not captured from the parameter, because the listener is created
        // once. The field is read when confirm is pressed, so a reused dialog repeats the login
        // from the latest call.
        forceThirdLogin = forceLogin;
        if(forceLoginDialog == null){
            forceLoginDialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // The third-party retry reuses the current thirdLoginParams with isForce
                    // added; the password retry rebuilds its request from the current field text.
                    if(forceThirdLogin){
                        thirdLoginParams.put("isForce","1");
                        requestThirdLogin();
                    }else{
                        loginWithPassword(true);
                    }
                    forceLoginDialog.dismiss();
                }
            });
        }
        forceLoginDialog.show();
    }

}

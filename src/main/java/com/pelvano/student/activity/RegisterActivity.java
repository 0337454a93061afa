/*
 * Runs one screen in two modes picked by the "type" intent extra: 0 registers a student account,
 * any other value resets a forgotten password. Three input fields (phone, password, verification
 * code) share one text watcher, which turns the code and submit buttons on and off. Submitting
 * calls register() or resetPassword(). A successful registration chains straight into login(),
 * which stores the user profile, posts a login event and closes the screen. sendVerifyCode() and
 * startCountdown() share the countdown field: a background thread counts it down once a second and
 * puts it back to 60, and while it is below 60 no new code can be requested.
 */
package com.pelvano.student.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mc.app.AppContext;
import com.android.mc.util.ActivityUtils;
import com.android.mc.util.PhoneUtils;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.event.ActivityHelper;
import com.pelvano.event.EventMessage;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.business.DeviceInfo;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.PasswordEncryptor;
import com.pelvano.student.mobile.utils.TextValidator;
import com.pelvano.student.mobile.utils.UserInfoStore;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click itself through onClick, switching on the view id; every flow that ends calls
 * finish() to leave the screen.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout headLayout;
    RelativeLayout rootLayout;
    RelativeLayout loginBackLayout;

    TextView mobileRegisterText;
    TextView findPasswordText;
    TextView verifyCodeText; //密码或者验证码
    TextView agreementText;
    TextView subtitleText;
    TextView headTitleText;

    EditText phoneEdit;
    EditText passwordEdit;
    EditText inviteCodeEdit;

    ImageView agreeIcon;
    ImageView eyeIcon;
    ImageView backIcon;

    Button loginButton;
    Button codeButton;

    LinearLayout rootViewLayout;
    LinearLayout backLayout;

    /**
     * Holds this activity so the toasts in the network callbacks have a context; it is set at the
     * start of initViews().
     */
    Context context9;
    TextView titleText;
    /**
     * 0 means registration mode; any other value means password-reset mode. It decides the labels
     * in onCreate, the branch in onClick and the codeType sent in sendVerifyCode.
     */
    int loginType = 0;
    /**
     * True while the password is masked; each eye click flips it and swaps the icon.
     */
    boolean passwordHidden = true;
    /**
     * Agreement checkbox state, on by default; registration and opening the agreement page both
     * need it to be true.
     */
    boolean agreed = true;
    /**
     * Seconds left before another code may be sent. 60 means idle, so any smaller value means a
     * countdown thread is running.
     */
    int countdown = 60;
    ImageView logoView;

    /**
     * Builds the screen: finds the views, sets the labels for the mode chosen by the intent extra,
     * then attaches the listeners and starts both buttons as not clickable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        loginType = getIntent().getIntExtra("type", 0);
        initViews();



        codeButton.setBackgroundResource(R.drawable.btn_bg_code);

        agreementText.setOnClickListener(this);

        // In registration mode the header title stays hidden and the agreement row shows. In reset
        // mode the header layout, the agreement views and both invite-code rows are hidden, and
        // the password hint asks for the new password.
        if (loginType == 0) {
            headTitleText.setText("注册");
            loginButton = (Button) findViewById(R.id.bt_login);
            loginButton.setText("注册 ");
            headTitleText.setVisibility(View.GONE);
            agreementText.getPaint().setFlags(8);// 下画线
            agreementText.getPaint().setAntiAlias(true);  //抗锯齿
            agreeIcon.setVisibility(View.VISIBLE);
        } else {
            headLayout.setVisibility(View.GONE);
            headTitleText.setText("找回密码");
            loginButton = (Button) findViewById(R.id.bt_login);
            loginButton.setText("确认");
            passwordEdit.setHint("请输入您的新登录密码");
            agreementText.setVisibility(View.GONE);
            agreeIcon.setVisibility(View.GONE);
            findViewById(R.id.view_invite).setVisibility(View.GONE);
            findViewById(R.id.wrap_invite).setVisibility(View.GONE);
        }

        // Each of the three fields gets its own watcher instance, but every instance reads all
        // three fields, so an edit in any one of them updates both buttons.
        phoneEdit.addTextChangedListener(new LoginTextWatcher());
        // When the phone field gains focus it shows its cursor, tries to give it a custom cursor
        // drawable, and swaps the large header for the small title text.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {

                    phoneEdit.setCursorVisible(true);
                    try {
                        // Writes the private TextView field that holds the cursor drawable
                        // resource, through reflection; if that field can't be found or set, the
                        // exception is swallowed and the default cursor stays.
                        Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                        f.setAccessible(true);
                        f.set(phoneEdit, R.drawable.color_cursor);
                    } catch (Exception e) {
                        // TODO: handle exception
                    }
                    headLayout.setVisibility(View.GONE);
                    headTitleText.setVisibility(View.VISIBLE);
                }
            }
        });

        passwordEdit.addTextChangedListener(new LoginTextWatcher());
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // The phone field's cursor is hidden here because its own focus listener is
                    // the only place that turns it back on.
                    phoneEdit.setCursorVisible(false);
                    try {
                        Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                        f.setAccessible(true);
                        f.set(passwordEdit, R.drawable.color_cursor);
                    } catch (Exception e) {
                        // TODO: handle exception
                    }
                    headLayout.setVisibility(View.GONE);
                    headTitleText.setVisibility(View.VISIBLE);

                }
            }
        });

        // The code field is watched as a TextView, but the same watcher and focus handling apply
        // as for the two EditTexts.
        verifyCodeText.addTextChangedListener(new LoginTextWatcher());
        verifyCodeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    phoneEdit.setCursorVisible(false);
                    try {
                        Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                        f.setAccessible(true);
                        f.set(verifyCodeText, R.drawable.color_cursor);

                    } catch (Exception e) {
                        // TODO: handle exception
                    }
                    headLayout.setVisibility(View.GONE);
                    headTitleText.setVisibility(View.VISIBLE);
                }
            }
        });

        // On Android, setting a click listener makes a view clickable, so the setClickable(false)
        // calls below must come after these calls or the buttons would start out active.
        loginButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        agreeIcon.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);


        // Both buttons stay inactive until afterTextChanged finds an 11-character phone number
        // (code button) or all three fields filled in (submit button).
        loginButton.setClickable(false);
        codeButton.setClickable(false);

        setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
    }

    /**
     * Looks up every view and sets context9 before onCreate uses them; the titles are built from
     * the app_name string resource.
     */
    private void initViews() {
        context9 = this;
        phoneEdit = (EditText) findViewById(R.id.txt_login_phone);
        passwordEdit = (EditText) findViewById(R.id.txt_login_password);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        headTitleText = (TextView) findViewById(R.id.txt_login_head_title);
        mobileRegisterText = (TextView) findViewById(R.id.txt_mobile_register);
        findPasswordText = (TextView) findViewById(R.id.txt_find_password);
        verifyCodeText = (TextView) findViewById(R.id.txt_login_password_code);
        rootViewLayout = (LinearLayout) findViewById(R.id.ll_root_view2);
        loginBackLayout = (RelativeLayout) findViewById(R.id.login_back);
        backLayout = (LinearLayout) findViewById(R.id.left_layout_back);
        backIcon = (ImageView) findViewById(R.id.img_login_back);
        agreementText = (TextView) findViewById(R.id.textBalance);
        codeButton = (Button) findViewById(R.id.login_btn_eyeclose_code);
        agreeIcon = (ImageView) findViewById(R.id.login_icon_agree);
        eyeIcon = (ImageView) findViewById(R.id.login_btn_eyeclose);
        titleText = (TextView) findViewById(R.id.txt_login_title);
        inviteCodeEdit = (EditText) findViewById(R.id.txt_invite_code);

        //设置输入框不能为空格
        disableSpaceInput(passwordEdit);

        backLayout.setOnClickListener(this);
        titleText.setText("欢迎加入"+ getResources().getString(com.cjj.R.string.app_name));
        agreementText.setText("我已经阅读并同意《" +
                getResources().getString(com.cjj.R.string.app_name)+"用户服务协议》");
    }

    //禁止键盘输入空格
    public static void disableSpaceInput(EditText et) {
        // Blocks only an insertion that is exactly one space by returning an empty replacement.
        // Returning null keeps any other input as typed.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) {
                    return "";
                } else {
                    return null;
                }

            }
        };
        // setFilters replaces the whole filter array, so this filter becomes the field's only
        // input filter.
        et.setFilters(new InputFilter[]{inputFilter});
    }

    /**
     * Dispatches on the clicked view id; the eye, submit, code, agreement-icon, agreement-text and
     * both back views all route here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //眼睛
            case R.id.login_btn_eyeclose:
                //显示密码
                if (!passwordHidden) {
                    // When the password is visible, this masks it again and shows the closed-eye
                    // icon. Otherwise the else branch shows plain text and the open-eye icon.
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    Drawable right1 = this.getResources().getDrawable(R.drawable.login_btn_eyeclose);
                    eyeIcon.setBackground(right1);
                    passwordHidden = true;
                } else {
                    passwordHidden = false;
                    //隐藏密码
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    Drawable right1 = this.getResources().getDrawable(R.drawable.login_btn_eyeopen);
                    eyeIcon.setBackground(right1);
                }
                passwordEdit.postInvalidate();
                // After the display mode changes, puts the cursor back after the last character so
                // typing goes on at the end of the password.
                Editable et1 = passwordEdit.getText();
                if (et1 instanceof Spannable) {
                    Spannable spanText1 = (Spannable) et1;
                    Selection.setSelection(spanText1, et1.length());
                }
                break;
            //登录/注册
            case R.id.bt_login:
                // Hides the keyboard first. Then registration needs the agreement ticked and a
                // non-empty code, while reset mode sends its request with no checks here.
                ActivityUtils.hideSoftInput(loginButton, AppContextHolder.context);

                if (loginType == 0) {
                    if (agreed) {
                        if (!TextValidator.isEmpty(verifyCodeText.getText().toString())) {
                            register();
                        } else {
                            Toast.makeText(context9, "请输入验证码", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context9, "请同意星辰课堂用户协议！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    resetPassword();
                }
                break;
            // The code button only sends a request if PhoneUtils accepts the phone text as a
            // mobile number; otherwise it shows an error toast.
            case R.id.login_btn_eyeclose_code:
                if (PhoneUtils.isMobileNumber(phoneEdit.getText().toString())) {
                    sendVerifyCode();
                } else {
                    Toast.makeText(context9, "手机号码不正确！", Toast.LENGTH_LONG).show();
                }
                break;
            //协议
            case R.id.login_icon_agree:
                // Toggles agreement and recolors the agreement text to match; unticking greys it
                // out and blocks both registration and the agreement link.
                if (agreed) {
                    agreed = false;
                    agreementText.setTextColor(getResources().getColor(R.color.text_version));
                    Drawable right1 = this.getResources().getDrawable(R.drawable.login_icon_disagree);
                    agreeIcon.setBackground(right1);
                } else {
                    agreementText.setTextColor(getResources().getColor(R.color.text_register));
                    Drawable right1 = this.getResources().getDrawable(R.drawable.login_icon_agree);
                    agreeIcon.setBackground(right1);
                    agreed = true;
                }
                break;
            case R.id.textBalance:
                // Opens the agreement page in WebCommonActivity, passing a url and a title built
                // from app_name, but only while agreement is ticked.
                if (agreed) {
                    startActivity(new Intent(this, WebCommonActivity.class)
                            .putExtra("url", "http://h5.tutoring.example/serviceagreement")
                            .putExtra("title", getResources().getString(com.cjj.R.string.app_name)+"用户协议"));
                }
                break;
            // Both back views hide the keyboard against their own view and then close the screen.
            case R.id.left_layout_back:
                ActivityUtils.hideSoftInput(backLayout,AppContextHolder.context);
                this.finish();
                break;
            case R.id.img_login_back:
                ActivityUtils.hideSoftInput(backIcon,AppContextHolder.context);
                this.finish();
                break;
        }
    }

    //手机号码和验证码的监听
    public class LoginTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        /**
         * Runs after every edit in any watched field, re-evaluating both buttons from scratch
         * instead of from the edit that fired it.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            int i = phoneEdit.getText().length();
            // Only the raw length counts. For example, "13800000000" (11 characters) turns the
            // code button on, while a 10- or 12-character entry turns it off; the format check
            // happens later in onClick.
            if (i == 11) {
                codeButton.setTextColor(getResources().getColor(R.color.text_register));
                codeButton.setBackgroundResource(R.drawable.btn_bg_code_on);
                codeButton.setClickable(true);
            } else {
                codeButton.setTextColor(getResources().getColor(R.color.text_version));
                codeButton.setBackgroundResource(R.drawable.btn_bg_code);
                codeButton.setClickable(false);
            }

            // Each field is trimmed before the check, so a field holding only whitespace counts as
            // empty and keeps the submit button inactive with the disabled background.
            if (phoneEdit.getText().toString().trim().equals("") || passwordEdit.getText().toString().trim().equals("")
                    || verifyCodeText.getText().toString().trim().equals("")) {
                loginButton.setClickable(false);
                loginButton.setBackground(ContextCompat.getDrawable(context9,R.drawable.login_bg_selector));
            } else {
                loginButton.setClickable(true);
                loginButton.setBackground(ContextCompat.getDrawable(context9,R.drawable.btn_bg_common_selector));
            }
        }
    }
    /*
       注册
     */
    private void register() {
        // Disables the submit button so a second tap can't send another request while this one is
        // in flight; each response path below turns it back on.
        loginButton.setEnabled(false);
        ActivityUtils.hideSoftInput(phoneEdit, AppContext.context);
        //注册方法
        HashMap<String, String> map = new HashMap<>();
        map.put("mobileNo", phoneEdit.getText().toString().trim());
        String passWord = passwordEdit.getText().toString().trim();
        // Only the PasswordEncryptor output is sent. The plain trimmed text stays in the field,
        // and login() encrypts it again for its own request.
        map.put("password", PasswordEncryptor.encrypt(passWord));
        map.put("msgCode", verifyCodeText.getText().toString().trim());
        map.put("sysInfo", "ANDROID");
        map.put("deviceInfo", DeviceInfo.manufacturer + ":" + DeviceInfo.model);
        map.put("umengAppKey", "");
        map.put("appSource", PhoneUtils.getAppSource(AppContextHolder.context));
        map.put("type", "STU");
        map.put("inviteCode",inviteCodeEdit.getText().toString().trim());
        // source is "live" if a login is already flagged, otherwise empty. An app that PhoneUtils
        // identifies as aoapp then overwrites it with "aoapp" in either case.
        if (AppFlags.isLogin)
            map.put("source", "live");
        else
            map.put("source", "");

        if (PhoneUtils.isAoApp(context))
            map.put("source", "aoapp");

        // platform crosses device form with app kind, giving four values. For example, a tablet
        // build that isn't aoapp sends "stu_pad".
        if (PhoneUtils.isPad(context)) {// 平板
            if (PhoneUtils.isAoApp(context)) {//aoapp
                map.put("platform", "aostu_pad");
            } else {//1v1
                map.put("platform", "stu_pad");
            }
        } else {
            if (PhoneUtils.isAoApp(context)) {//aoapp
                map.put("platform", "aostu_phone");
            } else {//1v1
                map.put("platform", "stu_phone");
            }
        }


        ApiClient apiClient = new ApiClient(this);
        apiClient.register(map, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                loginButton.setEnabled(true);
                Logger.d("Register", "data = " + data);
                try {
                    // An empty body is skipped with no message; the button is still re-enabled
                    // below.
                    if (!data.equals("")) {
                        JSONObject jsons = new JSONObject(data);
                        final String result = jsons.getString("result");
                        loginButton.setEnabled(true);
                        // Only result "success" counts as registered. Any other result shows the
                        // server's "message" text, and if that key is missing the catch shows the
                        // generic failure toast.
                        if (result.equals("success")) {
                            // Logs in with the same phone and password right away; login() builds
                            // its request from the field values before finish() is called.
                            login(false);//注册成功登录
                            finish();
                        } else {
                            Toast.makeText(context9, "注册失败！" + jsons.getString("message"), Toast.LENGTH_SHORT).show();

                        }
                    }
                    loginButton.setEnabled(true);
                } catch (Exception e) {
                    Toast.makeText(context9, "注册失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String requestUrl, String errorInfo) {
                Toast.makeText(context9, "注册失败！", Toast.LENGTH_SHORT).show();
                loginButton.setEnabled(true);
            }
        });
    }

    /*
       登录
    */
    private void login(boolean isForce) {
        // Sends the login request built from the current phone and password fields; isForce adds
        // isForce=1 to the request.
        ActivityUtils.hideSoftInput(loginButton, AppContext.context);
        //登录方法
        HashMap<String, String> map = new HashMap<>();
        map.put("mobileNo", phoneEdit.getText().toString().trim());
        String passWord = passwordEdit.getText().toString().trim();
        map.put("password", PasswordEncryptor.encrypt(passWord));
        map.put("sysInfo", "ANDROID");
        map.put("deviceInfo", DeviceInfo.manufacturer + ":" + DeviceInfo.model);
        map.put("umengAppKey", "");
        map.put("appSource", PhoneUtils.getAppSource(AppContextHolder.context));
        map.put("type", "STU");
        map.put("from", "2");
        if (isForce)
            map.put("isForce", "1");
        ApiClient apiClient = new ApiClient(this);
        apiClient.login(map, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Logger.log("SSSS", "data==" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    String message = jsonObject.getString("message");
                    // On result "fail" the server's message is shown unless the code is 22, which
                    // returns silently. Because "message" is read before this branch, a reply
                    // without it falls into the JSON catch.
                    if (result.equals("fail")) {
                        int code = jsonObject.getInt("code");
                        if (code != 22)
                            Toast.makeText(context9, message, Toast.LENGTH_LONG).show();

                    } else {
                        // A reply that isn't "fail" but has no "data" key does nothing: no toast
                        // and no finish.
                        if (jsonObject.has("data")) {
                            AppFlags.isLogin = true;
                            // "data" is read as a string and parsed again, so the user fields come
                            // from that nested object, while "token" comes from the top level.
                            JSONObject jsonObjectData = new JSONObject(jsonObject.getString("data"));
                            UserInfoStore.saveUserInfo(jsonObjectData.getInt("userId"),
                                    jsonObjectData.getString("userName"),
                                    passwordEdit.getText().toString().trim(),
                                    "",
                                    "1",
                                    jsonObject.getString("token"),
                                    jsonObjectData.getString("headPicture"),
                                    jsonObjectData.getString("nickName"),
                                    jsonObjectData.getString("mobileNo"),
                                    jsonObjectData.getString("realName")
                            );

                            Toast.makeText(context9, "登录成功", Toast.LENGTH_SHORT).show();
                            // Builds the event payload by plain concatenation. For phone
                            // 13800000000 and password abc it gives
                            // {userName:13800000000,passWord:abc}; only the password is trimmed.
                            String userAny = "{userName:" + phoneEdit.getText().toString() + ",passWord:" + passwordEdit.getText().toString().trim() + "}";
                            ActivityHelper.post(new EventMessage("10000", userAny));
                            uploadDeviceInfo();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context9, "登录失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Toast.makeText(context9, "登录失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /*
        修改密码
    */
    private void resetPassword() {
        // Shows a progress toast first, then sends the phone, the encrypted new password and the
        // code; nothing on this path checks whether the fields are filled.
        Toast.makeText(context9, "密码修改中", Toast.LENGTH_SHORT).show();
        //修改密码
        HashMap<String, String> map = new HashMap<>();
        map.put("mobileNo", phoneEdit.getText().toString().trim());
        map.put("newPassword", PasswordEncryptor.encrypt(passwordEdit.getText().toString().trim()));
        map.put("verifyCode", verifyCodeText.getText().toString().trim());
        ApiClient apiClient = new ApiClient(AppContextHolder.context);
        apiClient.resetPassword(map, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.d("changePassword", "data = " + data);
                try {
                    JSONObject jsons = new JSONObject(data);
                    final String result = jsons.getString("result");
                    loginButton.setEnabled(true);
                    // Any result other than "fail" counts as success; a "fail" result closes
                    // nothing and shows nothing.
                    if (!result.equals("fail")) {
                        Intent intent = new Intent();
                        intent.putExtra("username", phoneEdit.getText().toString());
                        intent.putExtra("password", passwordEdit.getText().toString());
                        // Returns result code 1001 to the calling screen with the phone and
                        // password as typed (not trimmed), so the caller can fill its login form.
                        setResult(1001, intent);
                        finish();
                    }
                } catch (Exception e) {
                    Toast.makeText(context9, "修改密码失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String requestUrl, String errorInfo) {
                Toast.makeText(context9, "密码修改失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
        发送验证码
     */
    private void sendVerifyCode() {
        // Disables the code button before anything else, moves focus to the code field, and
        // refuses while a countdown is still running.
        codeButton.setEnabled(false);
        verifyCodeText.requestFocus();
        if (countdown < 60) {
            Toast.makeText(context9, "不能重复发送！", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("mobileNo", phoneEdit.getText().toString().trim());
            // The timestamp is in whole seconds. For example, 1700000000123 ms becomes
            // "1700000000".
            map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // codeType follows the screen mode: "0" for registration, "1" for password reset.
            String code_type = loginType == 0 ? "0" : "1";
            map.put("codeType", code_type);
            map.put("deviceNum", PhoneUtils.getDeviceId());
            ApiClient apiClient = new ApiClient(AppContextHolder.context);
            apiClient.sendVerifyCode(map, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    Logger.log("SSSS", "data==" + data);
                    // Any non-empty reply starts the countdown without parsing it; an empty reply
                    // or a failed request re-enables the button so the user can retry.
                    if (!data.equals("")) {
                        codeButton.setEnabled(false);
                        startCountdown();
                        Toast.makeText(context9, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        codeButton.setEnabled(true);
                    }
                }
                @Override
                public void onFailure(String requestUrl, String errorInfo) {
                    codeButton.setEnabled(true);
                    Toast.makeText(context9, "验证码发送失败！", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Greys the code button, then counts down on a background thread, posting each step to the
        // UI thread because views may only change there.
        codeButton.setTextColor(getResources().getColor(R.color.gray_c3c6c9));
        codeButton.setBackgroundResource(R.drawable.btn_bg_code);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The post-decrement checks the old value. Starting at 60, the first pass posts 59
                // and the pass that checks 1 posts 0, which is when the UI re-enables the button.
                // The next check (0 > 0) ends the loop and leaves -1 behind.
                while ((countdown--) > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable reads countdown when it runs rather than when it was
                            // posted, so the label shows whatever value the field holds at that
                            // moment.
                            codeButton.setText(countdown + "S重新发送");
                            if (countdown == 0) {
                                codeButton.setText("重发验证码");
                                codeButton.setEnabled(true);
                                codeButton.setTextColor(getResources().getColor(R.color.text_register));
                                codeButton.setBackgroundResource(R.drawable.btn_bg_code_on);
                            }
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                    }
                }
                // Puts countdown back to the idle value 60, which lets sendVerifyCode send again.
                countdown = 60;
            }
        }).start();
    }
}

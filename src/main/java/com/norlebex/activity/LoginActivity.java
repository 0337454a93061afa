/*
 * Account login screen that also accepts QQ and WeChat sign-in. Saved credentials from the
 * "login_data" preferences fill the fields on start, and the remember checkbox decides whether the
 * password is kept. Password login and the open-id bind check both post through myWebClient and
 * meet in MyWebClientCallBack. A successful login stores the session, records analytics events and
 * opens MainFragmentActivity; an unbound open id goes to ThirdLoginActivity. The back key needs
 * two presses within two seconds to close the screen.
 */
package com.norlebex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.norlebex.BaseActivity;
import com.norlebex.R;
import com.norlebex.interfaces.OpenIdInterface;
import com.norlebex.view.ClearEditTextView;
import com.norlebex.view.utils.DialogFactory;
import com.norlebex.view.utils.MyToast;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.libs.android.Strings;
import com.pelvano.libs.ucpaas.common.JsonMap;

import java.util.Calendar;
import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录
 */
@SuppressLint("CommitPrefEdits")
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    private DialogFactory mdDialogFactory;

    @ViewInject(R.id.login_user_name)
    private ClearEditTextView login_user_name;

    @ViewInject(R.id.login_user_pwd)
    private ClearEditTextView login_user_pwd;

    @ViewInject(R.id.login_automatic)
    private CheckBox login_automatic;

    /**
     * Preference key for the checkbox state; check_remenber auto-logs in only when it is true.
     */
    private final String AUTO_ISCHECK = "auto_ischeck";// 是否自动登录
    private final String USER_ACCOUNT = "user_account";
    private final String USER_PASSWORD = "user_password";
    private SharedPreferences sp;
    private Editor editor;
    private String userAccount;
    private String userPassword;
    /**
     * Gates both prefilling and auto-login; prefilling needs it true, auto-login needs it false.
     */
    private boolean cancel_login = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent();
        setStatusStyle();
        x.view().inject(this);
        // Must run before the steps below, since they all read sp or write through editor.
        init_first_data();
        cancel_login();
        check_save_pwd();
        check_remenber();
        // If the box starts unchecked, this fires the listener set just above and stores
        // AUTO_ISCHECK as true.
        login_automatic.setChecked(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        HideSoftKeyboard();
        return super.onTouchEvent(event);
    }

    /**
     * Fills both fields from the last saved account and password, or leaves them empty strings
     * when nothing is stored.
     */
    private void cancel_login() {
        if (cancel_login) {
            userAccount = sp.getString(USER_ACCOUNT, "");
            userPassword = sp.getString(USER_PASSWORD, "");
            login_user_name.setText(userAccount);
            login_user_pwd.setText(userPassword);
        }
    }

    private void defealLogin() {
        if (cancel_login) {
            login_automatic.setChecked(false);
        } else {
            login_automatic.setChecked(true);
        }
    }

    @Event(R.id.login_register_accounts)
    private void login_register_accountsClick(View v) {
        my_start_activity(this, RegisterActivity.class);
    }

    @Event(R.id.login_forgot_password)
    private void login_forgot_passwordClick(View v) {
        my_start_activity(this, RetrievePwdActivity.class);
    }

    @Event(R.id.login)
    private void loginClick(View v) {
        // Both values are trimmed, so input made only of spaces counts as empty and is rejected.
        userAccount = login_user_name.getText().toString().trim();
        userPassword = login_user_pwd.getText().toString().trim();
        if (Strings.isNullOrEmpty(userAccount)) {
            my_show_toast("帐号不能为空");
        } else if (Strings.isNullOrEmpty(userPassword)) {
            my_show_toast("密码不能为空");
        } else {
            set_login();
        }
    }

    private void init_first_data() {
        mdDialogFactory = new DialogFactory(this);
        sp = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    private void check_save_pwd() {
        login_automatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (login_automatic.isChecked()) {
                    editor.putBoolean(AUTO_ISCHECK, true).commit();
                } else {
                    editor.putBoolean(AUTO_ISCHECK, false).commit();
                }
            }
        });
    }

    /**
     * Unchecking removes only the password, so the account name is still prefilled on the next
     * start.
     */
    private void check_save_account(String account, String password) {
        if (login_automatic.isChecked()) {
            editor.putString(USER_ACCOUNT, account);
            editor.putString(USER_PASSWORD, password);
            editor.commit();
        } else {
            editor.remove(USER_PASSWORD).commit();
        }
    }

    private void check_remenber() {
        // Auto-login runs only when the stored flag is true and cancel_login is false; it reuses
        // the saved pair and calls set_login directly.
        if (sp.getBoolean(AUTO_ISCHECK, false) && !(cancel_login)) {
            login_automatic.setChecked(true);
            userAccount = sp.getString(USER_ACCOUNT, "");
            userPassword = sp.getString(USER_PASSWORD, "");
            login_user_name.setText(userAccount);
            login_user_pwd.setText(userPassword);
            set_login();
        }
    }

    /**
     * The progress dialog opens before the request; MyWebClientCallBack closes it whatever the
     * outcome.
     */
    private void set_login() {
        mdDialogFactory.showProgressDialog("正在登录，请稍后...");
        check_save_account(userAccount, userPassword);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userAccount", userAccount);
        params.put("userPassword", userPassword);
        // Plain account login sends "0" for both open-id fields.
        params.put("openId", "0");
        params.put("thirdType", "0");
        myWebClient.submitPostNoPsw(MyWebClient.LOGIN_ACTION, params, new MyWebClientCallBack(), MyWebClient.LOGIN_TYPE);
    }

    @Event(R.id.login_qq)
    private void login_qqClick(View v) {
        get_openid(SHARE_MEDIA.QQ, new MyOpenId());
    }

    @Event(R.id.login_wx)
    private void login_wxClick(View v) {
        get_openid(SHARE_MEDIA.WEIXIN, new MyOpenId());
    }

    /**
     * Each platform callback records the open id and a type code, WeChat "1" and QQ "0", then asks
     * the server whether that id is bound.
     */
    class MyOpenId implements OpenIdInterface {
        @Override
        public void wxCallBack(String openid) {
            my_openid = openid;
            my_type = "1";
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("openId", openid);
            params.put("thirdType", my_type);
            myWebClient.submitPostNoPsw(MyWebClient.IS_OPENID_BIND_ACTION, params, new MyWebClientCallBack(), MyWebClient.IS_OPENID_BIND_TYPE);
        }

        @Override
        public void qqCallBack(String openid) {
            my_openid = openid;
            my_type = "0";
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("openId", openid);
            params.put("thirdType", my_type);
            myWebClient.submitPostNoPsw(MyWebClient.IS_OPENID_BIND_ACTION, params, new MyWebClientCallBack(), MyWebClient.IS_OPENID_BIND_TYPE);
        }
    }

    /**
     * Kept from the last open-id callback so an unbound reply can pass them on to
     * ThirdLoginActivity.
     */
    private String my_openid;
    private String my_type;

    /**
     * Finishes this screen so back from third-party registration does not return to login.
     */
    private void start_third_actiyity(String openid, String type) {
        Intent intent = new Intent();
        intent.putExtra("openid", openid);
        intent.putExtra("type", type);
        intent.setClass(this, ThirdLoginActivity.class);
        startActivity(intent);
        finish();
    }

    class MyWebClientCallBack implements MyWebClient.WebClientCallBack {
        @Override
        public void callBack(JsonMap<String, Object> date, String msg, String type) {
            // A state of "0" means failure and shows the server's reason; any other state is taken
            // as success.
            if (type.equals(MyWebClient.LOGIN_TYPE)) {
                Log.i("login_peopleCount", userAccount);
                if ("0".equals(date.getStr("state"))) {
                    mdDialogFactory.dismissProgressDialog();
                    my_show_error_dialog(date.getStr("reason"), LoginActivity.this);
                } else {
                    loginData.savaLoginData(date.getJsonMap("data"), userPassword);
                    Census();
                    CensusPerson(userAccount);
                    my_start_activity_finish(LoginActivity.this, MainFragmentActivity.class);
                }
            } else if (type.equals(MyWebClient.IS_OPENID_BIND_TYPE)) {// 检测OPEN
                // ID是否绑定用户
                if ("0".equals(date.getStr("state"))) {
                    start_third_actiyity(my_openid, my_type);
                } else {
                    // the bound account may not be the one in the fields: its password is kept only when it is
                    String boundAccount = date.getJsonMap("data").getStr("userAccount");
                    loginData.savaLoginData(date.getJsonMap("data"), boundAccount.equals(userAccount) ? userPassword : "");
                    Census();
                    CensusPerson(boundAccount);
                    my_start_activity_finish(LoginActivity.this, MainFragmentActivity.class);
                }
            }
            // Runs for every reply, including after the failure branch has already dismissed the
            // dialog.
            mdDialogFactory.dismissProgressDialog();
        }
    }

    private SharedPreferences spp;
    private Editor peditor;

    /**
     * Records one login event each time a login succeeds.
     */
    private void Census() {
        MobclickAgent.onEvent(getApplicationContext(), "login_event");
    }

    /**
     * Uses a preferences file named after the account to fire the per-user event once per day on
     * this device. The stored value joins the account with year, zero-based month and day, so the
     * event fires when that value is missing or differs from today's, and today's value then
     * replaces the old one.
     */
    private void CensusPerson(String usercount) {
        spp = getSharedPreferences(usercount, Context.MODE_PRIVATE);
        peditor = spp.edit();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        String value = usercount + year + month + day;

        String userM = spp.getString(usercount, "");

        if (!userM.equals("")) {
            Log.i("login_peopleCount", usercount + "%%");
            Log.i("login_peopleCount", userM);
            if (userM.equals(value)) {
                Log.i("login_peopleCount", "flase");
            } else {
                Log.i("login_peopleCount", "true");
                Log.i("login_peopleCount", usercount + "&&");
                MobclickAgent.onEvent(getApplicationContext(), "login_peopleCount");
                peditor.remove(usercount).commit();
                peditor.putString(usercount, value);
                peditor.commit();
            }
        } else {
            MobclickAgent.onEvent(getApplicationContext(), "login_peopleCount");
            peditor.putString(usercount, value);
            peditor.commit();
        }
    }

    private long exitTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is always consumed; only the first key-down of a press counts, so holding the key
        // does not trigger both steps.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                exitApp();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    private void exitApp() {
        // Example: a press at 0 ms shows the hint, a second at 1500 ms finishes, and a second at
        // 2500 ms shows the hint again. Since exitTime starts at 0, the first press always shows
        // the hint.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            MyToast.showToast(this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}

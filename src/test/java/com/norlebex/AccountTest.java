/*
 * Robolectric tests that drive the register, log-in, third-party link and password-reset screens
 * by typing into views, tapping them and following the intents each screen starts. StandIns is
 * started before every test and stopped after it. Tests read what its ClassroomApiServer stored
 * (accounts, openids, verification codes) and what LoginData kept on the device. Server replies
 * arrive later, so steps poll with StandIns.waitFor for a dialog, toast, visibility change or
 * started activity instead of asserting at once. The static helpers at the end each model one user
 * action and are shared by every test.
 */
package com.norlebex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norlebex.activity.LoadingActivity;
import com.norlebex.activity.LoginActivity;
import com.norlebex.activity.MainFragmentActivity;
import com.norlebex.activity.RegisterActivity;
import com.norlebex.activity.RetrievePwdActivity;
import com.norlebex.activity.ThirdLoginActivity;
import com.norlebex.dialog.ErrorDialog;
import com.norlebex.stub.ClassroomApiServer;
import com.norlebex.userdata.LoginData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The classroom app's account screens, each from LoadingActivity with the stand-ins up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start(null);
    }

    @After
    public void tearDown() {
        // Paired with the start in setUp, so each test runs with its own StandIns.
        StandIns.stop();
    }

    /** A new account through both steps of the register screen; the classroom home opens. */
    @Test
    public void registerNewAccount() throws Exception {
        // register returns the intent the register screen starts after its last step; for a new
        // account that is the home screen.
        Intent home = register(startLogin(), "reg1user", "pwd123", "13800000001");
        assertEquals(MainFragmentActivity.class.getName(), home.getComponent().getClassName());
        // Checks what the server stored for the account and what LoginData kept locally; the
        // client number saved on the device must equal the one the server holds.
        Map<String, String> stored = StandIns.classroomApi.getUser("reg1user");
        assertEquals("pwd123", stored.get("userPassword"));
        assertEquals("13800000001", stored.get("userBindPhone"));
        LoginData data = LoginData.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("reg1user", data.get_user_account());
        assertEquals("pwd123", data.get_user_password());
        assertEquals(stored.get("ucClientNumber"), data.get_set_yzx_ucClientNumber());
    }

    /** The register screen's own checks, a taken account name and a wrong SMS code. */
    @Test
    public void registerRefusals() throws Exception {
        LoginActivity login = startLogin();
        click(login, R.id.login_register_accounts);
        RegisterActivity reg = (RegisterActivity) next(login);
        // "1abc" breaks the name rule in the expected toast (it starts with a digit and has four
        // characters). The screen checks this itself, so the toast is there without waiting.
        type(reg, R.id.rg_user_name, "1abc");
        click(reg, R.id.rg_next_step);
        assertEquals("用户名必须是5-16位字符，字母开头，支持字母、数字组合", toast());
        // Valid name but mismatched passwords, also refused before any request is sent.
        type(reg, R.id.rg_user_name, "aoassistant");
        type(reg, R.id.rg_user_pwd, "pwd123");
        type(reg, R.id.rg_sure_pwd, "pwd124");
        click(reg, R.id.rg_next_step);
        assertEquals("两次输入密码不一致，请重新输入", toast());
        // the seed's assistant holds this name
        type(reg, R.id.rg_sure_pwd, "pwd123");
        click(reg, R.id.rg_next_step);
        // A taken name is refused by the server, so the test waits for its error dialog; the phone
        // step must stay hidden.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertEquals("该帐号已存在", errorShown());
        assertEquals(View.GONE, reg.findViewById(R.id.rg_ph_layout).getVisibility());

        // A free name passes step one: the phone part appears and the button switches to the
        // submit label.
        type(reg, R.id.rg_user_name, "reg2user");
        click(reg, R.id.rg_next_step);
        final View phoneLayout = reg.findViewById(R.id.rg_ph_layout);
        StandIns.waitFor(() -> phoneLayout.getVisibility() == View.VISIBLE);
        assertEquals("提交并登录", ((TextView) reg.findViewById(R.id.rg_next_step)).getText().toString());
        // Ten digits, refused on the screen without a request.
        type(reg, R.id.rg_phone_nub, "2380000000");
        click(reg, R.id.rg_send_vc);
        assertEquals("请输入正确的手机号码", toast());
        type(reg, R.id.rg_phone_nub, "13800000002");
        click(reg, R.id.rg_send_vc);
        // Sending goes through the server, so the success toast is waited for.
        StandIns.waitFor(() -> "验证码发送成功".equals(toast()));
        String code = ClassroomApiServer.getVerifyCode("13800000002");
        // Types a code certain to differ from the one sent: 000001 if the real code is 000000,
        // otherwise 000000.
        type(reg, R.id.rg_verification_code, code.equals("000000") ? "000001" : "000000");
        click(reg, R.id.rg_next_step);
        StandIns.waitFor(() -> "验证码错误".equals(errorShown()));
        // A wrong code must create no account and start no screen.
        assertNull(StandIns.classroomApi.getUser("reg2user"));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    /** An account logs in and the home opens; the next start shows the remembered account; back twice leaves. */
    @Test
    public void logIn() throws Exception {
        // The account is created through a first run of the screens; a fresh startLogin then
        // reaches the log-in screen again.
        register(startLogin(), "login1user", "pwd123", "13800000011");
        LoginActivity login = startLogin();
        type(login, R.id.login_user_name, "login1user");
        type(login, R.id.login_user_pwd, "pwd123");
        click(login, R.id.login);
        assertEquals(MainFragmentActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        // A successful log-in finishes its own screen as it opens the home screen.
        assertTrue(login.isFinishing());
        assertEquals("login1user", LoginData.getInstance(login).get_user_account());

        // A new start pre-fills account and password and has the remember box checked.
        login = startLogin();
        assertEquals("login1user", text(login, R.id.login_user_name));
        assertEquals("pwd123", text(login, R.id.login_user_pwd));
        assertTrue(((CheckBox) login.findViewById(R.id.login_automatic)).isChecked());
        // back once warns, back again (within 2 s) leaves
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertFalse(login.isFinishing());
        // The second back comes right after the first, well within the two seconds, so the screen
        // finishes.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());

        // "remember" unchecked: the next start has the account but not the password
        login = startLogin();
        ((CheckBox) login.findViewById(R.id.login_automatic)).setChecked(false);
        click(login, R.id.login);
        assertEquals(MainFragmentActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        login = startLogin();
        assertEquals("login1user", text(login, R.id.login_user_name));
        // With remember off, the password field comes back empty.
        assertEquals("", text(login, R.id.login_user_pwd));
    }

    /** Empty fields are refused on the screen, a wrong password by the server; QQ and WeChat are not signed in. */
    @Test
    public void logInRefusals() throws Exception {
        LoginActivity login = startLogin();
        // Both empty-field checks happen on the screen, so these toasts need no wait.
        click(login, R.id.login);
        assertEquals("帐号不能为空", toast());
        type(login, R.id.login_user_name, "aoassistant");
        click(login, R.id.login);
        assertEquals("密码不能为空", toast());
        type(login, R.id.login_user_pwd, "wrong1");
        click(login, R.id.login);
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertEquals("用户名或密码错误", errorShown());

        // The two third-party buttons each end in the cancelled-authorisation toast.
        click(login, R.id.login_qq);
        StandIns.waitFor(() -> "授权取消".equals(toast()));
        // Clears toasts so the next wait cannot pass on the first button's toast.
        ShadowToast.reset();
        click(login, R.id.login_wx);
        StandIns.waitFor(() -> "授权取消".equals(toast()));
        // Neither the refusals nor the cancelled sign-ins may open another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * A QQ openid is linked to an existing account by logging in to it. The sign-in stand-in never signs in, so
     * the screen is opened with the intent the log-in screen makes for an openid the server does not know.
     */
    @Test
    public void thirdLoginLinksAccount() throws Exception {
        register(startLogin(), "third1user", "pwd123", "13800000021");
        // Type "0" is the kind whose linked openid the server stores as qqOpenId, as the final
        // assertions check.
        ThirdLoginActivity third = startThirdLogin(startLogin(), "qq-openid-1", "0");
        type(third, R.id.third_user_name, "third1user");
        type(third, R.id.third_user_pwd, "pwd123");
        // Binding logs in to an existing account; the server records the openid on it and
        // LoginData marks the link with 1.
        click(third, R.id.third_login_band);
        assertEquals(MainFragmentActivity.class.getName(), nextIntent(third).getComponent().getClassName());
        assertEquals("qq-openid-1", StandIns.classroomApi.getUser("third1user").get("qqOpenId"));
        assertEquals("1", LoginData.getInstance(third).get_qq_state());
    }

    /** "register new" takes the WeChat openid to the register screen, and the new account holds it. */
    @Test
    public void thirdLoginRegistersNew() throws Exception {
        // Type "1" ends with the openid in wxOpenId on the new account.
        ThirdLoginActivity third = startThirdLogin(startLogin(), "wx-openid-2", "1");
        // Reuses the register flow, but starts it from the third-party screen's own register
        // button instead of the log-in screen's.
        Intent home = register(third, R.id.third_register_band, "third2user", "pwd123", "13800000022");
        assertEquals(MainFragmentActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("wx-openid-2", StandIns.classroomApi.getUser("third2user").get("wxOpenId"));
    }

    /** The code goes to the bound phone with its countdown; the new password logs in, the old one not. */
    @Test
    public void retrievePassword() throws Exception {
        register(startLogin(), "retr1user", "oldpwd1", "13800000031");
        LoginActivity login = startLogin();
        click(login, R.id.login_forgot_password);
        RetrievePwdActivity retrieve = (RetrievePwdActivity) next(login);
        final View pwdLayout = retrieve.findViewById(R.id.rp_pwd_layout);
        // The password part stays hidden until the account has been found.
        assertEquals(View.GONE, pwdLayout.getVisibility());
        type(retrieve, R.id.rp_user_name, "retr1user");
        click(retrieve, R.id.rp_next_step);
        StandIns.waitFor(() -> pwdLayout.getVisibility() == View.VISIBLE);
        // The found account's bound phone is shown as where the code goes.
        assertEquals("短信验证码将发送至：13800000031", text(retrieve, R.id.rp_con_ds));
        final TextView send = (TextView) retrieve.findViewById(R.id.rp_tim_ds);
        click(retrieve, R.id.rp_tim_ds);
        // Right after sending, the button counts down from 59 seconds and stays disabled.
        StandIns.waitFor(() -> "59秒后重新发送".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        type(retrieve, R.id.rp_verification_code, ClassroomApiServer.getVerifyCode("13800000031"));
        type(retrieve, R.id.rp_user_pwd, "newpwd1");
        type(retrieve, R.id.rp_sure_pwd, "newpwd1");
        click(retrieve, R.id.rp_next_step);
        // A successful reset opens the log-in screen with a success toast.
        login = (LoginActivity) next(retrieve);
        assertEquals("密码重置成功", toast());

        type(login, R.id.login_user_name, "retr1user");
        // The old password is now refused by the server, while the new one is accepted below.
        type(login, R.id.login_user_pwd, "oldpwd1");
        click(login, R.id.login);
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertEquals("用户名或密码错误", errorShown());
        type(login, R.id.login_user_pwd, "newpwd1");
        click(login, R.id.login);
        assertEquals(MainFragmentActivity.class.getName(), nextIntent(login).getComponent().getClassName());
    }

    /** An unknown account, different new passwords and a wrong code are refused. */
    @Test
    public void retrievePasswordRefusals() throws Exception {
        register(startLogin(), "retr2user", "oldpwd2", "13800000032");
        LoginActivity login = startLogin();
        click(login, R.id.login_forgot_password);
        RetrievePwdActivity retrieve = (RetrievePwdActivity) next(login);
        type(retrieve, R.id.rp_user_name, "nosuchuser");
        click(retrieve, R.id.rp_next_step);
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertEquals("该帐号不存在", errorShown());

        final View pwdLayout = retrieve.findViewById(R.id.rp_pwd_layout);
        // The account can also be found by its bound phone number.
        type(retrieve, R.id.rp_user_name, "13800000032");
        click(retrieve, R.id.rp_next_step);
        StandIns.waitFor(() -> pwdLayout.getVisibility() == View.VISIBLE);
        click(retrieve, R.id.rp_tim_ds);
        // Waits until the server has recorded a code for the phone, because sending is a request.
        StandIns.waitFor(() -> ClassroomApiServer.getVerifyCode("13800000032") != null);
        String code = ClassroomApiServer.getVerifyCode("13800000032");
        type(retrieve, R.id.rp_verification_code, code);
        type(retrieve, R.id.rp_user_pwd, "newpwd2");
        type(retrieve, R.id.rp_sure_pwd, "newpwd3");
        // Different new passwords are refused on the screen before the code is checked.
        click(retrieve, R.id.rp_next_step);
        assertEquals("两次密码不一样", toast());
        // Matching passwords with a code certain to be wrong, chosen as in registerRefusals; the
        // server must keep the old password.
        type(retrieve, R.id.rp_verification_code, code.equals("000000") ? "000001" : "000000");
        type(retrieve, R.id.rp_sure_pwd, "newpwd2");
        click(retrieve, R.id.rp_next_step);
        StandIns.waitFor(() -> "验证码错误".equals(errorShown()));
        assertEquals("oldpwd2", StandIns.classroomApi.getUser("retr2user").get("userPassword"));
    }

    /** Without a network the request is not sent; with the server down the failure comes back as an error. */
    @Test
    public void webClientWithoutNetworkOrServer() throws Exception {
        LoginActivity login = startLogin();
        type(login, R.id.login_user_name, "aoassistant");
        type(login, R.id.login_user_pwd, "assistant100");
        // Keeps the current network info so it can be put back after the offline part.
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the client refuses before sending and shows its error dialog at
        // once, so no wait is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(login, R.id.login);
        assertEquals("网络未连接", errorShown());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Network restored but server stopped: the failed request comes back as an error dialog
        // whose message starts with the expected text.
        StandIns.classroomApi.stop();
        click(login, R.id.login);
        // errorShown is checked for null first, so startsWith never runs on null.
        StandIns.waitFor(() -> errorShown() != null && errorShown().startsWith("服务器访问异常，请重新加载..."));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- steps a user takes

    /** LoadingActivity, through the guide on a first run, to the log-in screen. */
    static LoginActivity startLogin() throws Exception {
        // setupActivity runs create, start and resume on the first screen.
        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        final ShadowActivity shadow = shadowOf(loading);
        final ViewPager guide = (ViewPager) loading.findViewById(R.id.viewpager);
        // Either the guide appears (its adapter is set) or the screen has already moved on; waits
        // for whichever happens first.
        StandIns.waitFor(() -> guide.getAdapter() != null || shadow.peekNextStartedActivity() != null);
        // Only on the guide path: jumps to the last page and taps its enter button.
        if (shadow.peekNextStartedActivity() == null) {
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            loading.findViewById(R.id.load_come_in).performClick();
        }
        return (LoginActivity) next(loading);
    }

    /** the register screen from the log-in screen: account, password, phone, the SMS code; returns what it starts */
    static Intent register(Activity login, String account, String password, String phone) throws Exception {
        return register(login, R.id.login_register_accounts, account, password, phone);
    }

    static Intent register(Activity from, int button, String account, String password, String phone) throws Exception {
        // button picks which screen's register button starts the flow, so the third-party screen
        // can reuse it.
        click(from, button);
        RegisterActivity reg = (RegisterActivity) next(from);
        final View phoneLayout = reg.findViewById(R.id.rg_ph_layout);
        type(reg, R.id.rg_user_name, account);
        type(reg, R.id.rg_user_pwd, password);
        type(reg, R.id.rg_sure_pwd, password);
        click(reg, R.id.rg_next_step);
        // The first step is checked by the server, so the phone part is waited for.
        StandIns.waitFor(() -> phoneLayout.getVisibility() == View.VISIBLE);
        type(reg, R.id.rg_phone_nub, phone);
        click(reg, R.id.rg_send_vc);
        // The server keeps the code it sent for each phone, and the test reads it from there.
        StandIns.waitFor(() -> ClassroomApiServer.getVerifyCode(phone) != null);
        type(reg, R.id.rg_verification_code, ClassroomApiServer.getVerifyCode(phone));
        click(reg, R.id.rg_next_step);
        return nextIntent(reg);
    }

    /** ThirdLoginActivity as the log-in screen opens it for an openid that no account holds */
    static ThirdLoginActivity startThirdLogin(LoginActivity login, String openid, String type) {
        // The log-in screen serves only as the context. Nothing starts this intent; it is built
        // straight into the activity.
        Intent intent = new Intent(login, ThirdLoginActivity.class);
        intent.putExtra("openid", openid);
        intent.putExtra("type", type);
        return Robolectric.buildActivity(ThirdLoginActivity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** a tap; xUtils drops a click that comes within 300 ms of the one before (a double tap) */
    static void click(Activity activity, int id) throws InterruptedException {
        // 350 ms lies past that window, so each tap counts. performClick returns true only when a
        // click listener ran, so tapping a view without one fails the test.
        Thread.sleep(350);
        assertTrue(activity.findViewById(id).performClick());
    }

    /** waits for the screen the activity starts, and builds it from that intent */
    static Activity next(Activity from) throws Exception {
        Intent intent = nextIntent(from);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** waits for the intent of the screen the activity starts */
    static Intent nextIntent(Activity from) throws Exception {
        final ShadowActivity shadow = shadowOf(from);
        // peek leaves the intent in place while polling; get then removes it, so a later call sees
        // the next screen started.
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** the message of the error dialog shown last */
    static String errorShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is an ErrorDialog, so a toast or any other dialog
        // never counts.
        if (!(d instanceof ErrorDialog)) return null;
        return ((TextView) d.findViewById(R.id.error_message)).getText().toString();
    }

    static String toast() {
        // Text of the latest toast Robolectric recorded, or null when none was shown.
        return ShadowToast.getTextOfLatestToast();
    }
}

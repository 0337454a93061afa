package com.norlebex;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.student.activity.BindAccountActivity;
import com.pelvano.student.activity.LoginActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.RegisterActivity;
import com.pelvano.student.activity.RegisterAndBindActivity;
import com.pelvano.student.activity.WebCommonActivity;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.student.mobile.utils.PasswordEncryptor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.norlebex.StudentApp.launch;
import static com.norlebex.StudentApp.next;
import static com.norlebex.StudentApp.nextForResult;
import static com.norlebex.StudentApp.returnResult;
import static com.norlebex.StudentApp.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student app's log in, register, password reset and account binding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentLoginTest {

    /**
     * This is the number most tests register or create; bindOpenIdToAnAccount logs in with a
     * different, seeded number.
     */
    private static final String MOBILE = "13900001111";

    @After
    public void tearDown() {
        StudentApp.stop();
    }

    /** The "one to one" tab needs a login: the log-in screen opens (the launcher waits for it). */
    private LoginActivity openLogin(MainFragmentActivity main) throws Exception {
        // The one-to-one tab starts the log-in screen for a result with REQUEST_COURSE_LOGIN;
        // nextForResult asserts the class and the code before the screen is built.
        main.findViewById(R.id.separate_coach_linear).performClick();
        Intent intent = nextForResult(main, LoginActivity.class, MainFragmentActivity.REQUEST_COURSE_LOGIN);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Phone and password from the "me" tab's button; the tab then shows the user, the device is reported. */
    @Test
    public void logInFromTheMeTab() throws Exception {
        StudentApp.start("versionCode", "1");
        // The account is made through the API, not the app, so UserInfo stays empty until the
        // log-in below.
        StudentApp.register(MOBILE, "pass1234");
        MainFragmentActivity main = launch(new Intent());
        main.findViewById(R.id.mine_linear).performClick();
        StandIns.frame();
        main.findViewById(R.id.bt_login).performClick();
        // The me tab's login button uses request code 1001, not the one-to-one tab's
        // REQUEST_COURSE_LOGIN.
        Intent intent = nextForResult(main, LoginActivity.class, 1001);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        System.out.println(StandIns.screenshot(login, "student-login"));
        type(login, R.id.txt_login_phone, MOBILE);
        type(login, R.id.txt_login_password, "pass1234");
        login.findViewById(R.id.bt_login).performClick();
        StandIns.waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MOBILE, UserInfo.getUser().getMobileNo());

        // The me-tab assertions below read the launcher only after it has received the log-in
        // screen's result.
        returnResult(main, intent, login);
        JsonObject stored = StandIns.studentApi.getUser(MOBILE);
        TextView name = (TextView) main.findViewById(R.id.tv_user_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        // The shown name must equal the nickName the server stores for the account.
        assertEquals(stored.get("nickName").getAsString(), name.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.bt_login).getVisibility());
        StandIns.screenshot(main, "student-me-logged-in");
        // the device of the login is reported
        final String userId = stored.get("userId").getAsString();
        StandIns.waitFor(() -> StandIns.studentApi.getRecords("device").stream()
                .anyMatch(r -> userId.equals(r.get("userId").getAsString())));
    }

    /** The button stays off while a field is empty; a wrong password shows the server's message. */
    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        StudentApp.start("versionCode", "1");
        StudentApp.register(MOBILE, "pass1234");
        LoginActivity login = openLogin(launch(new Intent()));
        View button = login.findViewById(R.id.bt_login);
        type(login, R.id.txt_login_phone, MOBILE);
        // With only the phone typed, the button is off. Once the password is typed too, even a
        // wrong one, it turns on, so the password itself is checked only by the server.
        assertFalse(button.isClickable());
        type(login, R.id.txt_login_password, "wrong");
        assertTrue(button.isClickable());
        button.performClick();
        waitForToast("账号或密码错误");
        // After a refusal the screen stays open and no user is stored locally.
        assertFalse(login.isFinishing());
        assertNull(UserInfo.getUser());
        // back: the home tab stays
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back finishes the screen with result code 1344 instead of a log-in result.
        assertTrue(login.isFinishing());
        assertEquals(1344, shadowOf(login).getResultCode());
    }

    /** Code 22 (logged in on another device) asks; going on logs in here and ends the other session. */
    @Test
    public void loggedInElsewhereAsksBeforeForcing() throws Exception {
        StudentApp.start("versionCode", "1");
        StudentApp.register(MOBILE, "pass1234");
        // Another device logs in without forcing, so the account already has a session when the
        // app logs in below.
        String otherToken = StudentApp.loginElsewhere(MOBILE, "pass1234", false);
        final LoginActivity login = openLogin(launch(new Intent()));
        type(login, R.id.txt_login_phone, MOBILE);
        type(login, R.id.txt_login_password, "pass1234");
        login.findViewById(R.id.bt_login).performClick();
        // The question comes after a server reply, so the test waits until the dialog is actually
        // showing.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录，是否继续登录？",
                ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
        assertFalse(login.isFinishing());
        // The screen stays open until the dialog is confirmed; only then does the log-in go
        // through and the screen finish.
        ask.findViewById(R.id.dialog_ok).performClick();
        StandIns.waitFor(login::isFinishing);
        assertEquals(MOBILE, UserInfo.getUser().getMobileNo());
        // The other device's token now gets code 93 from getPersonInfo, which shows its session
        // has ended.
        assertEquals("93", StudentApp.post("/user/getPersonInfo", "token", otherToken).getString("code"));
    }

    /** QQ and WeChat sign in through Umeng; the stand-in answers not signed in. */
    @Test
    public void qqAndWeChatSignInIsCancelled() throws Exception {
        StudentApp.start("versionCode", "1");
        LoginActivity login = openLogin(launch(new Intent()));
        login.findViewById(R.id.qq_login_relative).performClick();
        waitForToast("授权取消");
        // Clearing the toast stops the second wait from passing on the first cancellation.
        ShadowToast.reset();
        login.findViewById(R.id.wx_login_relative).performClick();
        waitForToast("授权取消");
        assertFalse(login.isFinishing());
        // A cancelled sign-in starts no screen, such as the bind screen, and stores no user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(UserInfo.getUser());
    }

    /** Partner channel: no QQ / WeChat; "register" opens the Ciwong OAuth page (no share button on it). */
    @Test
    public void partnerChannelRegistersOnTheCiwongPage() throws Exception {
        StudentApp.start("versionCode", "1");
        // The flag is static and shared across tests; the finally restores it so later tests see
        // the normal channel.
        AppFlags.partnerChannel = true;
        try {
            LoginActivity login = openLogin(launch(new Intent()));
            assertEquals(View.GONE, login.findViewById(R.id.bottom_linear).getVisibility());
            assertEquals(View.GONE, login.findViewById(R.id.relative_password).getVisibility());
            TextView register = (TextView) login.findViewById(R.id.txt_mobile_register);
            assertEquals("注册", register.getText().toString());
            register.performClick();
            Intent intent = next(login, WebCommonActivity.class);
            // The register link starts a plain web screen, not one for a result, and the log-in
            // screen stays open behind it.
            assertTrue(intent.getStringExtra("url").startsWith("https://graph.ciwong.com/oauth/wapauthorize?"));
            assertFalse(login.isFinishing());
            WebCommonActivity page = Robolectric.buildActivity(WebCommonActivity.class, intent).setup().get();
            assertEquals(View.INVISIBLE, page.findViewById(R.id.id_right_linear).getVisibility());
        } finally {
            AppFlags.partnerChannel = false;
        }
    }

    /** Type 0: SMS code, register, then logged in; the one-to-one tab then opens. */
    @Test
    public void registerLogsIn() throws Exception {
        StudentApp.start("versionCode", "1");
        MainFragmentActivity main = launch(new Intent());
        main.findViewById(R.id.separate_coach_linear).performClick();
        Intent loginIntent = nextForResult(main, LoginActivity.class, MainFragmentActivity.REQUEST_COURSE_LOGIN);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        login.findViewById(R.id.txt_mobile_register).performClick();
        // The register screen is started for a result with code 2945 and type 0. The log-in screen
        // finishes at once, so its own result is passed to the launcher later.
        Intent intent = nextForResult(login, RegisterActivity.class, 2945);
        assertEquals(0, intent.getIntExtra("type", -1));
        assertTrue(login.isFinishing());
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        System.out.println(StandIns.screenshot(register, "student-register"));
        type(register, R.id.txt_login_phone, MOBILE);
        // This view sends the verification code; the toast confirms the send.
        register.findViewById(R.id.login_btn_eyeclose_code).performClick();
        waitForToast("验证码发送成功！");
        type(register, R.id.txt_login_password_code, StandIns.studentApi.getLastVerifyCode(MOBILE));
        type(register, R.id.txt_login_password, "pass1234");
        register.findViewById(R.id.bt_login).performClick();
        // Registering also logs the user in, so the wait is on UserInfo being set.
        StandIns.waitFor(() -> UserInfo.getUser() != null);
        assertTrue(register.isFinishing());
        assertEquals(MOBILE, UserInfo.getUser().getMobileNo());
        // The stored password is the PasswordEncryptor form of the one typed.
        assertEquals(PasswordEncryptor.encrypt("pass1234"), StandIns.studentApi.getUser(MOBILE).get("password").getAsString());

        // Only after the launcher receives the log-in screen's result does it show the fragment
        // tagged mTabTeacherFragment.
        returnResult(main, loginIntent, login);
        StandIns.frame();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mTabTeacherFragment").isVisible());
    }

    /** Checks of the code: a malformed phone, no code, the agreement not accepted, a wrong code. */
    @Test
    public void registerRefusesBadInput() throws Exception {
        StudentApp.start("versionCode", "1");
        MainFragmentActivity main = launch(new Intent());
        main.findViewById(R.id.separate_coach_linear).performClick();
        Intent loginIntent = nextForResult(main, LoginActivity.class, MainFragmentActivity.REQUEST_COURSE_LOGIN);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        login.findViewById(R.id.txt_mobile_register).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                nextForResult(login, RegisterActivity.class, 2945)).setup().get();
        View code = register.findViewById(R.id.login_btn_eyeclose_code);
        View submit = register.findViewById(R.id.bt_login);
        // This number has eleven digits but the phone check still refuses it. The toast is read
        // without waiting, so the check runs locally.
        type(register, R.id.txt_login_phone, "12345678901");
        code.performClick();
        assertEquals("手机号码不正确！", ShadowToast.getTextOfLatestToast());
        type(register, R.id.txt_login_phone, MOBILE);
        type(register, R.id.txt_login_password, "pass1234");
        submit.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.txt_login_password_code, "000000");
        // The agreement starts accepted: this click turns it off for the next refusal, and the
        // click after it turns it back on.
        register.findViewById(R.id.login_icon_agree).performClick();
        submit.performClick();
        assertEquals("请同意星辰课堂用户协议！", ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.login_icon_agree).performClick();
        submit.performClick();
        // The code 000000 was never sent, so the server refuses it and no user is created.
        waitForToast("注册失败！验证码错误");
        assertNull(StandIns.studentApi.getUser(MOBILE));
        // the user leaves without an account: the closed log-in screen's answer opens no new one
        register.finish();
        returnResult(main, loginIntent, login);
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /** Type 1: a new password with an SMS code; the log-in screen then logs in with it. */
    @Test
    public void resetPasswordThenLogIn() throws Exception {
        StudentApp.start("versionCode", "1");
        StudentApp.register(MOBILE, "old12345");
        final LoginActivity login = openLogin(launch(new Intent()));
        login.findViewById(R.id.txt_find_password).performClick();
        // Password reset uses the same register screen, started with request code 2946 instead of
        // 2945.
        Intent intent = nextForResult(login, RegisterActivity.class, 2946);
        final RegisterActivity reset = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        System.out.println(StandIns.screenshot(reset, "student-reset-password"));
        type(reset, R.id.txt_login_phone, MOBILE);
        reset.findViewById(R.id.login_btn_eyeclose_code).performClick();
        waitForToast("验证码发送成功！");
        type(reset, R.id.txt_login_password_code, StandIns.studentApi.getLastVerifyCode(MOBILE));
        type(reset, R.id.txt_login_password, "new12345");
        reset.findViewById(R.id.bt_login).performClick();
        StandIns.waitFor(reset::isFinishing);
        // On success the reset screen finishes with result code 1001, and the server now holds the
        // encrypted new password.
        assertEquals(1001, shadowOf(reset).getResultCode());
        assertEquals(PasswordEncryptor.encrypt("new12345"), StandIns.studentApi.getUser(MOBILE).get("password").getAsString());

        // Given that result, the log-in screen logs in by itself with the new password, which
        // UserInfo keeps as plain text.
        returnResult(login, intent, reset);
        StandIns.waitFor(login::isFinishing);
        assertEquals(MOBILE, UserInfo.getUser().getMobileNo());
        assertEquals("new12345", UserInfo.getUser().getPassword());
    }

    /**
     * The bind screen the log-in screen opens for an unbound QQ openid (the sign-in stand-in never
     * gives one, so the screen is started as the log-in screen starts it): a wrong password, an account
     * bound to another QQ (asks, then binds), and the new-account link.
     */
    @Test
    public void bindOpenIdToAnAccount() throws Exception {
        StudentApp.start("versionCode", "1");
        StudentApp.register(MOBILE, "pass1234");
        MainFragmentActivity main = launch(new Intent());
        // The intent carries the extras the log-in screen would pass: the openId and type "1".
        Intent intent = new Intent(main, BindAccountActivity.class).putExtra("openId", "QQ-NEW").putExtra("type", "1");
        final BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class, intent).setup().get();
        System.out.println(StandIns.screenshot(bind, "student-bind-account"));
        type(bind, R.id.id_phone_edit, "13800138000");
        // On this screen the password goes into id_code_edit; a wrong one gets the server's
        // refusal.
        type(bind, R.id.id_code_edit, "wrong");
        bind.findViewById(R.id.id_login_button).performClick();
        waitForToast("账号或密码错误");
        // the seeded student has another QQ bound: asked first
        type(bind, R.id.id_code_edit, "123456");
        bind.findViewById(R.id.id_login_button).performClick();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Confirming the question binds the new QQ openid in place of the one already on the
        // account.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        StandIns.waitFor(bind::isFinishing);
        // The bind screen finishes with 0x1111, the same value (4369) the register-and-bind screen
        // returns below.
        assertEquals(0x1111, shadowOf(bind).getResultCode());
        assertEquals("QQ-NEW", StandIns.studentApi.getUser("13800138000").get("qqOpenId").getAsString());
        assertEquals("13800138000", UserInfo.getUser().getMobileNo());

        // Copying the intent keeps type "1" and replaces only the openId.
        final BindAccountActivity again = Robolectric.buildActivity(BindAccountActivity.class,
                new Intent(intent).putExtra("openId", "QQ-OTHER")).setup().get();
        again.findViewById(R.id.id_create_button).performClick();
        // The new-account link starts the register-and-bind screen for a result with request code
        // 0x1111 and passes the openId and type on.
        Intent create = nextForResult(again, RegisterAndBindActivity.class, 0x1111);
        assertEquals("QQ-OTHER", create.getStringExtra("openId"));
        assertEquals("1", create.getStringExtra("type"));
    }

    /** A new account for a WeChat openid (started as the bind screen starts it); a bound openid is refused. */
    @Test
    public void registerAndBindANewAccount() throws Exception {
        StudentApp.start("versionCode", "1");
        MainFragmentActivity main = launch(new Intent());
        Intent intent = new Intent(main, RegisterAndBindActivity.class).putExtra("openId", "WX-NEW").putExtra("type", "2");
        final RegisterAndBindActivity create = Robolectric.buildActivity(RegisterAndBindActivity.class, intent).setup().get();
        System.out.println(StandIns.screenshot(create, "student-register-and-bind"));
        type(create, R.id.txt_login_phone, MOBILE);
        create.findViewById(R.id.bt_login).performClick();
        // An empty password is refused before any code is sent, and without a wait.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.login_btn_eyeclose_code).performClick();
        waitForToast("验证码发送成功");
        type(create, R.id.txt_login_password, "pass1234");
        type(create, R.id.txt_login_password_code, StandIns.studentApi.getLastVerifyCode(MOBILE));
        create.findViewById(R.id.bt_login).performClick();
        StandIns.waitFor(create::isFinishing);
        // 4369 is 0x1111, so the screen that started this one can treat both result codes the same
        // way.
        assertEquals(4369, shadowOf(create).getResultCode());
        assertEquals("WX-NEW", StandIns.studentApi.getUser(MOBILE).get("wxOpenId").getAsString());
        // The account made here has the mobile number as its user name.
        assertEquals(MOBILE, UserInfo.getUser().getUserName());

        // the same openid again, for another number
        final RegisterAndBindActivity second = Robolectric.buildActivity(RegisterAndBindActivity.class, intent).setup().get();
        type(second, R.id.txt_login_phone, "13900002222");
        type(second, R.id.txt_login_password, "pass1234");
        type(second, R.id.txt_login_password_code, "123456");
        second.findViewById(R.id.bt_login).performClick();
        // The server refuses because the openid is already bound, and the screen stays open for
        // another try.
        waitForToast("该第三方账号已绑定其他账号");
        assertFalse(second.isFinishing());
    }
}

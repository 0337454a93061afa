/*
 * Tests changing the bound phone number and the password; both pages are reached through menu().
 * menu() taps the "me" tab and returns the intent started by the n-th menu entry. The phone test
 * first tries a number already bound to bob, then a free number using the code read from
 * ClassroomApiServer. The password test tries a mismatched confirmation, then a wrong old
 * password, then a correct change. It finishes by signing in with the new password on the
 * LoginActivity the app opens.
 */
package com.norlebex;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlebex.activity.ChangePasswordActivity;
import com.norlebex.activity.ChangePhoneActivity;
import com.norlebex.activity.LoginActivity;
import com.norlebex.activity.MainFragmentActivity;
import com.norlebex.stub.ClassroomApiServer;
import com.norlebex.userdata.LoginData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChangePhoneActivity and ChangePasswordActivity, opened from the "me" tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeAccountTest {

    /**
     * Runs after each test, pass or fail, so one test's signed-in session does not leak into the
     * next.
     */
    @After
    public void tearDown() {
        ClassroomSession.end();
    }

    /** opens the n-th entry of the "me" tab's menu */
    private static Intent menu(MainFragmentActivity home, int n) throws Exception {
        ClassroomSession.click(home.findViewById(R.id.main_tab_me));
        final ListView menu = (ListView) home.findViewById(R.id.me_date_lv);
        // The menu is awaited until shown, because clicking a row before the list is on screen
        // would find no child at index n.
        StandIns.waitFor(menu::isShown);
        menu.performItemClick(menu.getChildAt(n), n, n);
        // getNextStartedActivity removes the intent from the queue, so each call returns only the
        // start caused by its own click.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String toast() {
        // String.valueOf gives "null" when no toast has been shown, so callers can compare with
        // equals and need no null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePhone() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        ClassroomSession.register("bob", "pw1234", "13800000002");
        MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
        // Menu entry 0 is the phone change.
        ChangePhoneActivity phone = Robolectric.buildActivity(ChangePhoneActivity.class, menu(home, 0)).setup().get();
        // The page shows the number alice registered with.
        assertEquals("13800000001", ((TextView) phone.findViewById(R.id.cp_phone_tv)).getText().toString());
        EditText number = (EditText) phone.findViewById(R.id.cp_new_number);

        // a number another account holds gets no code
        number.setText("13800000002");
        ClassroomSession.click(phone.findViewById(R.id.cp_send_ds));
        // Both checks are needed: getLatestDialog is null before any dialog appears, and the wait
        // only ends on a dialog that has the error message view.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.error_message) != null);
        assertEquals("该手机号已被其他帐号绑定", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_message)).getText().toString());

        number.setText("13900000009");
        ClassroomSession.click(phone.findViewById(R.id.cp_send_ds));
        StandIns.waitFor(() -> "验证码发送成功".equals(toast()));
        ((EditText) phone.findViewById(R.id.cp_verification_code)).setText(ClassroomApiServer.getVerifyCode("13900000009"));
        ClassroomSession.click(phone.findViewById(R.id.cp_submit_bt));
        StandIns.waitFor(() -> "提交成功".equals(toast()));
        assertTrue(phone.isFinishing());
        assertEquals("13900000009", StandIns.classroomApi.getUser("alice").get("userBindPhone"));
        // The new number is saved both on the server and in LoginData.
        assertEquals("13900000009", LoginData.getInstance(phone).get_bind_phone());
    }

    @Test
    public void changePasswordThenLogIn() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
        // Menu entry 1 opens the password change.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, menu(home, 1)).setup().get();
        EditText old = (EditText) change.findViewById(R.id.cp_old_ps);
        EditText neu = (EditText) change.findViewById(R.id.cp_new_ps);
        EditText sure = (EditText) change.findViewById(R.id.cp_sure_ps);

        old.setText("pw1234");
        neu.setText("new5678");
        sure.setText("new5679");
        ClassroomSession.click(change.findViewById(R.id.cp_submit));
        // The confirmation differs by one digit. This is caught before any request, so the toast
        // is read without waiting.
        assertEquals("两次密码不一样", toast());

        old.setText("wrong");
        // neu still holds new5678, so now only the old password is wrong.
        sure.setText("new5678");
        ClassroomSession.click(change.findViewById(R.id.cp_submit));
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.error_message) != null);
        assertEquals("旧密码错误", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_message)).getText().toString());

        old.setText("pw1234");
        ClassroomSession.click(change.findViewById(R.id.cp_submit));
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        StandIns.waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
        assertEquals("密码修改成功，请重新登录", toast());
        Intent next = shadowOf(change).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("cancel_login", false));
        // The server now holds new5678 for alice.
        assertEquals("new5678", StandIns.classroomApi.getUser("alice").get("userPassword"));

        // the new password logs in
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Signing in on the activity built from that intent shows the new password is accepted.
        MainFragmentActivity again = ClassroomSession.logIn(login, "alice", "new5678");
        assertEquals("alice", LoginData.getInstance(again).get_user_account());
    }
}

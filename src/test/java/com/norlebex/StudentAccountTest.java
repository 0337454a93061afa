package com.norlebex;

import android.content.Intent;
import android.widget.EditText;

import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.personal.PersonChangePWActivity;
import com.pelvano.student.activity.personal.PersonChangePhoneActivity;
import com.pelvano.student.activity.personal.PersonPWConfirmActivity;
import com.pelvano.student.activity.personal.PersonalAccountActivity;
import com.pelvano.student.activity.personal.PersonalManageActivity;
import com.pelvano.student.mobile.utils.PasswordEncryptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Account security: the password and the phone number. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentAccountTest {

    @Before
    public void setUp() throws Exception {
        // The pair is applied by StudentApp.start's replaceFirst, turning the seed's versionCode
        // entry into "versionCode": 1 in a copy written under target.
        StudentApp.start("versionCode", "1");
    }

    @After
    public void tearDown() {
        StudentApp.stop();
    }

    /**
     * Follows the launcher's user head to the profile screen, then the profile's account row to
     * the account screen, and returns that screen already set up.
     */
    private static PersonalAccountActivity openAccount() throws Exception {
        MainFragmentActivity main = StudentUser.startLoggedIn();
        main.findViewById(R.id.iv_user_head).performClick();
        // In Robolectric the click only records the started intent, so the profile screen has to
        // be built from it here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        final PersonalManageActivity profile = Robolectric.buildActivity(PersonalManageActivity.class, intent).setup().get();
        // the rows open their screens once the profile has come
        StandIns.waitFor(() -> ((android.widget.TextView) profile.findViewById(R.id.name_item).findViewById(R.id.id_item_content_text)).length() > 0);
        profile.findViewById(R.id.account_item).performClick();
        return StudentUser.next(profile, PersonalAccountActivity.class);
    }

    /**
     * setText also runs any text watchers the screen registered on the field, so state tied to the
     * text updates as if typed.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The password is changed after the checks of the form; then the new one is the one the server holds. */
    @Test
    public void changePassword() throws Exception {
        PersonalAccountActivity account = openAccount();
        // On the account screen this row leads to the password-change screen, the class the next
        // line expects.
        account.findViewById(R.id.account_item).performClick();
        final PersonChangePWActivity change = StudentUser.next(account, PersonChangePWActivity.class);
        // The toast is read with no wait, so this refusal of an empty form happens on the device
        // before any request.
        change.findViewById(R.id.id_confirm_button).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(change, R.id.id_current_pw_edit, StudentUser.PASSWORD);
        type(change, R.id.id_new_pw_edit, "654321");
        // The confirmation differs from the new password by one digit, so the mismatch check
        // fires, again without a wait.
        type(change, R.id.id_confirm_pw_edit, "654322");
        change.findViewById(R.id.id_confirm_button).performClick();
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        // Only the current and confirm fields change; the new field still holds 654321, so the
        // pair now matches and only the wrong current password is left to refuse.
        type(change, R.id.id_current_pw_edit, "wrong1");
        type(change, R.id.id_confirm_pw_edit, "654321");
        change.findViewById(R.id.id_confirm_button).performClick();
        // The refusal comes back from the server, so the wait is for any toast other than the
        // earlier mismatch one.
        StandIns.waitFor(() -> ShadowToast.getLatestToast() != null && !"两次输入的新密码不一致".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        type(change, R.id.id_current_pw_edit, StudentUser.PASSWORD);
        change.findViewById(R.id.id_confirm_button).performClick();
        // Finishing is the success signal; the toast is checked only after it.
        StandIns.waitFor(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The server holds the PasswordEncryptor form of the password, while the local UserInfo
        // keeps the plain text.
        assertEquals(PasswordEncryptor.encrypt("654321"), StandIns.studentApi.getUser(StudentUser.PHONE).get("password").getAsString());
        assertEquals("654321", UserInfo.getUser().getPassword());
    }

    /** WeChat binding runs to the sign-in stand-in, which doesn't sign in; the bound QQ is unbound on the server. */
    @Test
    public void thirdPartyAccounts() throws Exception {
        PersonalAccountActivity account = openAccount();
        account.findViewById(R.id.wx_item).performClick();
        StandIns.waitFor(() -> "授权取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", StandIns.studentApi.getUser(StudentUser.PHONE).get("wxOpenId").getAsString());
        // Precondition: the seeded user already has a QQ openid, which is why the QQ row's click
        // below unbinds instead of binding.
        assertFalse(StandIns.studentApi.getUser(StudentUser.PHONE).get("qqOpenId").getAsString().isEmpty());
        account.findViewById(R.id.qq_item).performClick();
        StandIns.waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", StandIns.studentApi.getUser(StudentUser.PHONE).get("qqOpenId").getAsString());
    }

    /** The phone number is changed after the password check and a code sent to the new number. */
    @Test
    public void changePhone() throws Exception {
        PersonalAccountActivity account = openAccount();
        account.findViewById(R.id.phone_item).performClick();
        final PersonPWConfirmActivity confirm = StudentUser.next(account, PersonPWConfirmActivity.class);
        // A wrong password is refused by the server, so this step waits for the toast.
        type(confirm, R.id.id_pw_edit, "wrong1");
        confirm.findViewById(R.id.id_next_button).performClick();
        StandIns.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(confirm, R.id.id_pw_edit, StudentUser.PASSWORD);
        confirm.findViewById(R.id.id_next_button).performClick();
        // The next screen is started only after the server accepts the password, so the wait comes
        // before StudentUser.next.
        StandIns.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        PersonChangePhoneActivity change = StudentUser.next(confirm, PersonChangePhoneActivity.class);
        type(change, R.id.id_phone_edit, "13900139000");
        change.findViewById(R.id.id_get_code_text).performClick();
        StandIns.waitFor(() -> StandIns.studentApi.getLastVerifyCode("13900139000") != null);
        type(change, R.id.id_code_edit, StandIns.studentApi.getLastVerifyCode("13900139000"));
        change.findViewById(R.id.id_submit_button).performClick();
        StandIns.waitFor(change::isFinishing);
        assertEquals("修改手机号成功", ShadowToast.getTextOfLatestToast());
        // After the change, the user is found on the server under the new number.
        assertEquals("13900139000", StandIns.studentApi.getUser("13900139000").get("mobileNo").getAsString());
    }
}

package com.pelvano.student;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.student.activity.LoginActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.VersionUpdateDialogActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The user's steps the student jobs share: start the app and log in through the real login screen. */
public class StudentSteps {

    public static final String MOBILE = "13800138000";

    /** Starts MainFragmentActivity, opens the "me" tab and logs the seed student in from its header. */
    public static MainFragmentActivity startLoggedIn() throws Exception {
        return startLoggedIn(MOBILE);
    }

    /** The same for the student of this mobile number (password 123456). */
    public static MainFragmentActivity startLoggedIn(String mobile) throws Exception {
        // the stand-ins are new in each test: no kept-alive connection to an earlier test's server
        System.setProperty("http.keepAlive", "false");
        final MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
        main.findViewById(R.id.mine_linear).performClick();
        StandIns.frame();
        Fragment member = main.getSupportFragmentManager().findFragmentByTag("mMemberFragment");
        member.getView().findViewById(R.id.bt_login).performClick();
        Intent toLogin = nextIntent(main, LoginActivity.class);
        login(Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get(), mobile);
        return main;
    }

    /** Types the student's phone and password into the login screen and taps "login". */
    public static void login(final LoginActivity login, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.txt_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.txt_login_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        StandIns.waitFor(() -> login.isFinishing());
        assertEquals(mobile, UserInfo.getUser().getMobileNo());
    }

    /** Registers a student on the student API stand-in's store (verify code, then register). */
    public static void registerOnServer(String mobile) throws Exception {
        post("/user/sendVerifyCode", "mobileNo=" + mobile + "&codeType=0");
        String code = StandIns.studentApi.getLastVerifyCode(mobile);
        post("/user/register", "mobileNo=" + mobile + "&password=e10adc3949ba59abbe56e057f20f883e&msgCode=" + code + "&inviteCode=");
    }

    private static void post(String path, String form) throws Exception {
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8090" + path).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes("UTF-8"));
        conn.getInputStream().close();
    }

    /**
     * The next screen the app started, of the given class, once it is started. The student API stand-in has a newer
     * version, so the update prompt (another job's screen) is started at the start and after a login: it is passed by.
     */
    public static Intent nextIntent(Activity from, Class<?> cls) throws Exception {
        final ShadowActivity shadow = shadowOf(from);
        final Intent[] found = new Intent[1];
        StandIns.waitFor(() -> {
            Intent intent;
            while ((intent = shadow.getNextStartedActivity()) != null) {
                if (!intent.getComponent().getClassName().equals(VersionUpdateDialogActivity.class.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        assertEquals(cls.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /** The next screen of the given class started for a result (earlier steps' started-for-result screens are passed by). */
    public static ShadowActivity.IntentForResult nextForResult(Activity from, Class<?> cls) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent().getClassName().equals(cls.getName())) {
                shadowOf(from).getNextStartedActivity();
                return started;
            }
        }
        throw new AssertionError(cls.getName() + " not started");
    }

    /** The next screen the activity started, built and set up. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, nextIntent(from, cls)).setup().get();
    }
}

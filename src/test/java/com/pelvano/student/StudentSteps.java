package com.pelvano.student;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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

    /** Starts the student app, taps the schedule tab (not the "me" tab), logs in on the login screen it opens, and returns the home screen. */
    public static MainFragmentActivity startLoggedIn(String mobile, String password) throws Exception {
        MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
        main.findViewById(R.id.separate_coach_linear).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.txt_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.txt_login_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        StandIns.waitFor(login::isFinishing);
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        StandIns.frame();
        return main;
    }

    /** The next screen the activity started of the given class, passing over others (the update prompt). */
    public static Intent nextOf(Activity activity, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /**
     * Waits until the activity has started a screen of the given class for a result, passing over the others
     * (Robolectric keeps one queue of started screens for the whole application).
     */
    public static ShadowActivity.IntentForResult awaitForResult(Activity activity, Class<?> cls) throws Exception {
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        StandIns.waitFor(() -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A finger drag on the view from one height to another (a pull down to refresh, or up to load more). */
    public static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** The drawable resource an image view shows. */
    public static int imageOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}

package com.norlebex;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelvano.student.activity.LoginActivity;
import com.pelvano.student.activity.MainFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The student app from its start, logged in through the real "me" tab and log-in screen. */
final class StudentUser {
    static final String PHONE = "13800138000";
    static final String PASSWORD = "123456";

    private StudentUser() {
    }

    /** Starts the student app, opens the "me" tab and logs the seed student in from its header. */
    static MainFragmentActivity startLoggedIn() throws Exception {
        MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
        main.findViewById(R.id.mine_linear).performClick();
        StandIns.frame();
        main.findViewById(R.id.bt_login).performClick();
        ShadowActivity.IntentForResult toLogin = nextForResult(main);
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.txt_login_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.txt_login_password)).setText(PASSWORD);
        login.findViewById(R.id.bt_login).performClick();
        StandIns.waitFor(login::isFinishing);
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        StandIns.frame();
        return main;
    }

    /** The next activity started for a result (Robolectric lists it among the plain starts too: both are taken). */
    static ShadowActivity.IntentForResult nextForResult(Activity from) {
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** The next activity started, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}

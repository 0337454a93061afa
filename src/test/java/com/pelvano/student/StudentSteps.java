package com.pelvano.student;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.student.activity.LoginActivity;
import com.pelvano.student.activity.MainFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The steps of the student app that several tests go through. */
public final class StudentSteps {
    /** the seeded student (stubs/server/data/student-seed.json), who has lessons */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    private StudentSteps() {
    }

    /**
     * Starts the student app and logs the seeded student in: the schedule tab asks for a login, the login screen
     * is filled in and sent, and its result goes back to the home screen.
     */
    public static MainFragmentActivity startLoggedIn() throws Exception {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.findViewById(R.id.separate_coach_linear).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next.intent).setup().get();
        ((EditText) login.findViewById(R.id.txt_login_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.txt_login_password)).setText(PASSWORD);
        login.findViewById(R.id.bt_login).performClick();
        StandIns.waitFor(login::isFinishing);
        shadowOf(main).receiveResult(next.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return main;
    }

    /** Builds the screen that the activity started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }
}

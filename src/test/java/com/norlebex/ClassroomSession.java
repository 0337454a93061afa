package com.norlebex;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlebex.activity.LoadingActivity;
import com.norlebex.activity.LoginActivity;
import com.norlebex.activity.MainFragmentActivity;
import com.norlebex.server.ConnectionService;
import com.norlebex.stub.ClassroomApiServer;
import com.yzx.api.ImTestAccess;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The classroom app as a user goes through it: users registered on the API stand-in, the IM service started the way
 * the Application starts it, and a log-in from the launcher through the guide and the log-in screen.
 */
public final class ClassroomSession {

    private ClassroomSession() {
    }

    /** POSTs a form to the classroom API stand-in (as another client would) and returns the reply. */
    public static String post(String action, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.classroom-api.example/uuroom/" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** Registers a user on the stand-in the way the register screen does: a code to the phone, then the account. */
    public static void register(String account, String password, String phone) throws Exception {
        post("user/registerCode", "userBindPhone", phone);
        String reply = post("user/register", "userAccount", account, "userPassword", password, "userBindPhone", phone,
                "authCode", ClassroomApiServer.getVerifyCode(phone), "openId", "0", "thirdType", "0");
        assertTrue(reply, reply.contains("\"state\":\"1\""));
    }

    /**
     * A fresh process: the test runner keeps static fields from one test to the next, so the app's singletons made on
     * an earlier test's context are dropped, and the IM SDK stand-in's listeners too.
     */
    public static void freshProcess() throws Exception {
        for (String[] f : new String[][] { { "com.norlebex.userdata.LoginData", "loginData" },
                { "com.norlebex.webclient.MyWebClient", "myWebClient" } }) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        ImTestAccess.reset();
    }

    /**
     * After a test: the IM client is let go first (listeners dropped, no "connection lost" left queued for the next
     * test), then the stand-ins stop.
     */
    public static void end() {
        ImTestAccess.reset();
        StandIns.stop();
    }

    /** The IM service as the Application starts it (Robolectric does not create started services by itself). */
    public static ServiceController<ConnectionService> startImService() throws Exception {
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ConnectionService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(ConnectionService.class, started).create().startCommand(0, 1);
    }

    /**
     * A tap on a view. xUtils drops a click that comes within 300 ms (wall clock) of the one before, as a double tap,
     * so a test's taps are spaced as a user's are.
     */
    public static void click(View view) throws Exception {
        Thread.sleep(310);
        assertTrue(view.performClick());
    }

    /** The row of a list on screen whose text view textId shows text, or null. */
    public static View row(ListView list, int textId, String text) {
        StandIns.frame();
        for (int i = 0; i < list.getChildCount(); i++) {
            View tv = list.getChildAt(i).findViewById(textId);
            if (tv instanceof TextView && text.equals(((TextView) tv).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of the text view textId in the rows of a list on screen. */
    public static List<String> texts(ListView list, int textId) {
        StandIns.frame();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View tv = list.getChildAt(i).findViewById(textId);
            if (tv instanceof TextView) texts.add(((TextView) tv).getText().toString());
        }
        return texts;
    }

    /** From the launcher (first run: the guide) to the log-in screen. */
    public static LoginActivity openLogin() throws Exception {
        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        final ViewPager guide = (ViewPager) loading.findViewById(R.id.viewpager);
        final ShadowActivity shadow = shadowOf(loading);
        StandIns.waitFor(() -> guide.getAdapter() != null || shadow.peekNextStartedActivity() != null);
        if (shadow.peekNextStartedActivity() == null) {
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            click(loading.findViewById(R.id.load_come_in));
        }
        Intent next = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** Types the account and password into the log-in screen and logs in; returns the home screen. */
    public static MainFragmentActivity logIn(LoginActivity login, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_user_name)).setText(account);
        ((EditText) login.findViewById(R.id.login_user_pwd)).setText(password);
        click(login.findViewById(R.id.login));
        final ShadowActivity shadow = shadowOf(login);
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        home = Robolectric.buildActivity(MainFragmentActivity.class, next).setup();
        return home.get();
    }

    /** The home screen of the last log-in (to stop it as the system does once it finished). */
    public static ActivityController<MainFragmentActivity> home;

    /** Logs out from the "me" tab and closes the home screen; returns the log-in screen it opened. */
    public static LoginActivity logOut() throws Exception {
        MainFragmentActivity main = home.get();
        click(main.findViewById(R.id.main_tab_me));
        StandIns.waitFor(() -> main.findViewById(R.id.exit_account).isShown());
        click(main.findViewById(R.id.exit_account));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // (not destroyed: under the test runner the banner's timer would still move the detached gallery)
        home.pause().stop();
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** The IM service up, then from the launcher to the home screen, logged in. */
    public static MainFragmentActivity start(String account, String password) throws Exception {
        startImService();
        return logIn(openLogin(), account, password);
    }
}

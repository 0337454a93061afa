package com.norlebex;

import android.app.Activity;
import android.content.Intent;

import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.mobile.utils.PasswordEncryptor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the student app's tests share: the stand-ins started from a changed student seed, the
 * launcher, following started screens, and a second device that uses the student API directly.
 */
final class StudentApp {

    private StudentApp() {
    }

    /**
     * Starts the stand-ins; the student API's seed is the one in stubs with the given
     * "key": value replacements (pairs), e.g. "versionCode", "1".
     */
    static void start(String... seedChanges) throws Exception {
        String json = new String(Files.readAllBytes(new File("stubs/server/data/student-seed.json").toPath()),
                StandardCharsets.UTF_8);
        for (int i = 0; i < seedChanges.length; i += 2) {
            json = json.replaceFirst("\"" + seedChanges[i] + "\": [^,\\n]+", "\"" + seedChanges[i] + "\": " + seedChanges[i + 1]);
        }
        File seed = new File("target/student-seed-test.json");
        Files.write(seed.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("student.seed", seed.getPath());
        StandIns.start(null);
    }

    static void stop() {
        StandIns.stop();
        System.clearProperty("student.seed");
    }

    /** The launcher, started the way Android starts it (or with the extras of a push). */
    static MainFragmentActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
    }

    /** The next screen the activity starts (waiting for it while a request is in flight), of the given class. */
    static Intent next(Activity activity, Class<?> cls) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The same, for a screen started for a result: its request code is checked too. */
    static Intent nextForResult(Activity activity, Class<?> cls, int requestCode) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // the start is also among the plain started screens
        if (started.intent.filterEquals(shadow.peekNextStartedActivity())) shadow.getNextStartedActivity();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void returnResult(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void waitForToast(final String text) throws Exception {
        StandIns.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A POST to the student API as another device would send it (no app in between). */
    static JSONObject post(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://api.tutoring.example:8090" + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) body.write(buffer, 0, n);
        }
        return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
    }

    /** Registers an account on the stand-in (SMS code and register, as the register screen does). */
    static void register(String mobile, String password) throws Exception {
        assertEquals("success", post("/user/sendVerifyCode", "mobileNo", mobile, "codeType", "0").getString("result"));
        JSONObject reply = post("/user/register", "mobileNo", mobile, "password", PasswordEncryptor.encrypt(password),
                "msgCode", StandIns.studentApi.getLastVerifyCode(mobile), "inviteCode", "");
        assertEquals("success", reply.getString("result"));
    }

    /** Logs in on another device; returns that device's token. */
    static String loginElsewhere(String mobile, String password, boolean force) throws Exception {
        JSONObject reply = post("/user/login", "mobileNo", mobile, "password", PasswordEncryptor.encrypt(password),
                "isForce", force ? "1" : "0");
        assertEquals(reply.toString(), "success", reply.getString("result"));
        return reply.getString("token");
    }
}

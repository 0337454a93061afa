/*
 * Robolectric tests of the student app's start: the update dialog and download, pages opened by a
 * push's openPage extra, sessions lost to another device or to expiry, the silent re-login, the
 * ping check and the log upload. Each test calls StudentApp.start with its options and then
 * launch. A started screen is read with next, or with nextForResult and its request code, and is
 * then built from that intent; its result goes back to the opener with returnResult. Logins type
 * MOBILE, registered beforehand with StudentApp.register, and server state is read from
 * StandIns.studentApi.
 */
package com.norlebex;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvano.event.ActivityHelper;
import com.pelvano.event.EventMessage;
import com.pelvano.library.model.enums.EventType;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.network.PingService;
import com.pelvano.student.activity.CourierActivity;
import com.pelvano.student.activity.FeedbackActivity;
import com.pelvano.student.activity.GuideLessionActivity;
import com.pelvano.student.activity.LoginActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.MyRedPacketActivity;
import com.pelvano.student.activity.VersionUpdateDialogActivity;
import com.pelvano.student.activity.WebCommonActivity;
import com.pelvano.student.activity.homework.HomeWorkListActivity;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.MainApplication;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import static com.norlebex.StudentApp.launch;
import static com.norlebex.StudentApp.next;
import static com.norlebex.StudentApp.nextForResult;
import static com.norlebex.StudentApp.returnResult;
import static com.norlebex.StudentApp.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student app's start: update check and download, push pages, lost sessions, log upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentStartTest {

    /**
     * Phone number that the login tests register and type; the server's user record is also read
     * by it.
     */
    private static final String MOBILE = "13900003333";

    @After
    public void tearDown() {
        StudentApp.stop();
    }

    /** Logs in through the log-in screen the one-to-one tab opens; returns that screen's intent. */
    private LoginActivity logIn(MainFragmentActivity main, Intent[] started) throws Exception {
        // Logged out, a click on the one-to-one tab starts the log-in screen under
        // REQUEST_COURSE_LOGIN.
        main.findViewById(R.id.separate_coach_linear).performClick();
        // The intent goes out through started[0] because the method returns the log-in screen
        // itself, and callers pass both to returnResult.
        started[0] = nextForResult(main, LoginActivity.class, MainFragmentActivity.REQUEST_COURSE_LOGIN);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started[0]).setup().get();
        ((EditText) login.findViewById(R.id.txt_login_phone)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.txt_login_password)).setText("pass1234");
        login.findViewById(R.id.bt_login).performClick();
        // The callers read UserInfo's user right after this returns, so the wait lasts until the
        // login finishes the screen.
        StandIns.waitFor(login::isFinishing);
        return login;
    }

    /** A newer version on the server opens the dialog; "update" downloads the package to the file the code names. */
    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // Unlike the other tests, this start passes no versionCode, and the launch starts the
        // update dialog for a result under request code 10002.
        StudentApp.start();
        MainFragmentActivity main = launch(new Intent());
        Intent intent = nextForResult(main, VersionUpdateDialogActivity.class, 10002);
        VersionUpdateDialogActivity dialog = Robolectric.buildActivity(VersionUpdateDialogActivity.class, intent).setup().get();
        String shown = StandIns.screenshot(dialog, "student-update");
        // The text returned by the screenshot is also the assertion message, so a failure prints
        // what the dialog showed.
        assertTrue(shown, shown.contains("1.课表支持按科目筛选\n2.作业可补交照片"));
        // The "later" button is shown for an update that is not forced, unlike in the test below.
        assertTrue(dialog.findViewById(R.id.version_update_txt_left).isShown());
        dialog.findViewById(R.id.version_update_txt_confirm).performClick();
        assertTrue(dialog.isFinishing());
        // Confirming finishes the dialog, and the download runs after its result reaches main.
        returnResult(main, intent, dialog);
        // the package is not signed like the app: it is refused after the download
        waitForToast(main.getString(R.string.download_failed));
        // The package is saved under AppFlags.downloadPath as the app's name plus .apk, and
        // opening it as a zip with a version.txt entry shows a readable archive was written even
        // though it was refused.
        File apk = new File(AppFlags.downloadPath, main.getString(R.string.app_name) + ".apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("version.txt"));
        }
    }

    /** A forced update has no "later" button. */
    @Test
    public void forcedUpdateCannotBePutOff() throws Exception {
        // isForce 1 comes without versionCode, so the update dialog opens here as well.
        StudentApp.start("isForce", "1");
        MainFragmentActivity main = launch(new Intent());
        Intent intent = nextForResult(main, VersionUpdateDialogActivity.class, 10002);
        VersionUpdateDialogActivity dialog = Robolectric.buildActivity(VersionUpdateDialogActivity.class, intent).setup().get();
        assertFalse(dialog.findViewById(R.id.version_update_txt_left).isShown());
    }

    /** A push's openPage opens its page; the pages for a user ask for a login first. */
    @Test
    public void pushOpensThePageItNames() throws Exception {
        StudentApp.start("versionCode", "1");
        // Each openPage value names a page: 7 for feedback, 15 for a web page with the url extra,
        // 2 for messages, 9 for homework and 8 for red packets.
        MainFragmentActivity main = launch(new Intent().putExtra("openPage", "7"));
        // the screens register with the running application, not a detached one
        assertSame(main.getApplication(), MainApplication.getInstance());
        next(main, FeedbackActivity.class);
        StandIns.frame();
        // peek leaves the queue untouched, and null means the feedback screen was started just
        // once.
        assertNull("opened once", shadowOf(main).peekNextStartedActivity());
        main = launch(new Intent().putExtra("openPage", "15").putExtra("url", "http://h5.tutor.example/about"));
        assertEquals("http://h5.tutor.example/about", next(main, WebCommonActivity.class).getStringExtra("url"));
        // Logged out, pages 2 and 9 start the log-in screen, each under its own request code.
        main = launch(new Intent().putExtra("openPage", "2"));
        nextForResult(main, LoginActivity.class, MainFragmentActivity.REQUEST_COURIER);
        // This main screen is kept so that its pending homework login can be answered after the
        // red-packet login.
        MainFragmentActivity homeworkMain = launch(new Intent().putExtra("openPage", "9"));
        nextForResult(homeworkMain, LoginActivity.class, MainFragmentActivity.REQUEST_HOMEWORK);

        // red packets: log in first, then the page opens
        StudentApp.register(MOBILE, "pass1234");
        main = launch(new Intent().putExtra("openPage", "8"));
        Intent intent = nextForResult(main, LoginActivity.class, MainFragmentActivity.REQUEST_RED_PACKET);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.txt_login_phone)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.txt_login_password)).setText("pass1234");
        login.findViewById(R.id.bt_login).performClick();
        StandIns.waitFor(login::isFinishing);
        returnResult(main, intent, login);
        next(main, MyRedPacketActivity.class);
        // homework: the same login, returned under its own request, opens the homework list
        shadowOf(homeworkMain).callOnActivityResult(MainFragmentActivity.REQUEST_HOMEWORK,
                shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        next(homeworkMain, HomeWorkListActivity.class);

        // logged in, the pages open at once
        main = launch(new Intent().putExtra("openPage", "2"));
        // Logged in, pages 2 and 9 start their screens under request code 0x1111, while page 8 is
        // a plain start.
        nextForResult(main, CourierActivity.class, 0x1111);
        main = launch(new Intent().putExtra("openPage", "9"));
        nextForResult(main, HomeWorkListActivity.class, 0x1111);
        main = launch(new Intent().putExtra("openPage", "8"));
        next(main, MyRedPacketActivity.class);
    }

    /** The session taken over by another device (code 93): the home screen starts again and asks to log in again. */
    @Test
    public void sessionTakenOverAsksToLogInAgain() throws Exception {
        StudentApp.start("versionCode", "1");
        StudentApp.register(MOBILE, "pass1234");
        MainFragmentActivity main = launch(new Intent());
        Intent[] started = new Intent[1];
        LoginActivity login = logIn(main, started);
        // The same account logs in on another device while this one still holds its old session.
        StudentApp.loginElsewhere(MOBILE, "pass1234", true);
        // the one-to-one tab asks for the lessons with the session that is gone
        returnResult(main, started[0], login);
        // The guide screen starts first, then the main screen again with FLAG_ACTIVITY_CLEAR_TOP,
        // tested by masking the flags, and the user is already cleared.
        next(main, GuideLessionActivity.class);
        Intent restart = next(main, MainFragmentActivity.class);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(UserInfo.getUser());
        MainFragmentActivity again = launch(restart);
        // The relaunched main screen shows a dialog, and its log-in button starts the log-in
        // screen under 1001 with the phone filled in.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.relogin_login).performClick();
        Intent intent = nextForResult(again, LoginActivity.class, 1001);
        LoginActivity relogin = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(MOBILE, ((TextView) relogin.findViewById(R.id.txt_login_phone)).getText().toString());
    }

    /** An expired login (code 95) opens the log-in screen with the phone filled in and no automatic login. */
    @Test
    public void expiredLoginOpensTheLoginScreen() throws Exception {
        // tokenTtlDays 0 is passed so that the token from the login is expired by the time later
        // requests use it.
        StudentApp.start("versionCode", "1", "tokenTtlDays", "0");
        StudentApp.register(MOBILE, "pass1234");
        MainFragmentActivity main = launch(new Intent());
        // On the "me" tab, the header's log-in button starts the log-in screen under 1001.
        main.findViewById(R.id.mine_linear).performClick();
        StandIns.frame();
        main.findViewById(R.id.bt_login).performClick();
        Intent first = nextForResult(main, LoginActivity.class, 1001);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, first).setup().get();
        ((EditText) login.findViewById(R.id.txt_login_phone)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.txt_login_password)).setText("pass1234");
        login.findViewById(R.id.bt_login).performClick();
        // the requests after the login find it expired
        Intent intent = nextForResult(main, LoginActivity.class, 13323);
        // With a default of true, this passes only when isAutoLogin is present and false.
        assertFalse(intent.getBooleanExtra("isAutoLogin", true));
        assertNull(UserInfo.getUser());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(MOBILE, ((TextView) again.findViewById(R.id.txt_login_phone)).getText().toString());
        // The password field is empty and the log-in button is not clickable.
        assertEquals("", ((TextView) again.findViewById(R.id.txt_login_password)).getText().toString());
        assertFalse(again.findViewById(R.id.bt_login).isClickable());
    }

    /** A start with a stored user is logged in: the "me" tab shows it and the ping check starts the ping service. */
    @Test
    public void restartKeepsTheUserAndChecksThePing() throws Exception {
        StudentApp.start("versionCode", "1");
        StudentApp.register(MOBILE, "pass1234");
        ActivityController<MainFragmentActivity> first = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup();
        Intent[] started = new Intent[1];
        LoginActivity login = logIn(first.get(), started);
        returnResult(first.get(), started[0], login);
        // The first main screen goes through pause, stop and destroy, so the next launch starts
        // fresh with only the stored user.
        first.pause().stop().destroy();

        final MainFragmentActivity main = launch(new Intent());
        // (the application started the IM connection service before)
        final Intent[] ping = new Intent[1];
        // Each poll takes one started service and skips any that is not PingService, until the
        // ping service's intent is found and kept in ping[0].
        StandIns.waitFor(() -> {
            Intent service = shadowOf(main).getNextStartedService();
            if (service != null && PingService.class.getName().equals(service.getComponent().getClassName())) ping[0] = service;
            return ping[0] != null;
        });
        // Its data extra carries the server list, and the pingUrl saved in the PingNetInfo
        // preferences points at the local test host.
        assertTrue(ping[0].getStringExtra("data").contains("serverList"));
        assertTrue(main.getSharedPreferences("PingNetInfo", Context.MODE_PRIVATE).getString("pingUrl", "").contains("127.0.0.1"));
        main.findViewById(R.id.mine_linear).performClick();
        StandIns.frame();
        // The "me" tab's header shows the stored user's nickName as the server holds it.
        assertEquals(StandIns.studentApi.getUser(MOBILE).get("nickName").getAsString(),
                ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
    }

    /** With a stored user the log-in screen logs in by itself, here when a web page asks for a login. */
    @Test
    public void storedUserLogsInByItself() throws Exception {
        StudentApp.start("versionCode", "1");
        StudentApp.register(MOBILE, "pass1234");
        MainFragmentActivity main = launch(new Intent());
        logIn(main, new Intent[1]);
        // The token from the first login is kept so the check can show that the automatic login
        // gets a new one.
        String oldToken = UserInfo.getUser().getToken();
        main = launch(new Intent().putExtra("openPage", "15").putExtra("url", "http://h5.tutor.example/follows"));
        Intent intent = next(main, WebCommonActivity.class);
        WebCommonActivity page = Robolectric.buildActivity(WebCommonActivity.class, intent).setup().get();
        // The page then starts the log-in screen, read with next from the page.
        page.loginIn(); // the page's script (yimiNative.loginIn)
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(page, LoginActivity.class)).setup().get();
        assertEquals(MOBILE, ((TextView) login.findViewById(R.id.txt_login_phone)).getText().toString());
        // Nothing is typed: the screen shows the stored phone, logs in and finishes by itself.
        StandIns.waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(oldToken.equals(UserInfo.getUser().getToken()));
    }

    /** The start uploads the zipped log, and so does the upload-log event. */
    @Test
    public void logIsUploaded() throws Exception {
        StudentApp.start("versionCode", "1");
        launch(new Intent());
        // A launch alone sends one upload, recorded on the server as log.zip with a positive size.
        StandIns.waitFor(() -> StandIns.studentApi.getRecords("log").size() == 1);
        JsonObject upload = StandIns.studentApi.getRecords("log").get(0);
        assertEquals("log.zip", upload.get("fileName").getAsString());
        assertTrue(upload.get("size").getAsInt() > 0);
        // Posting UPLOAD_LOG on the event bus uploads again, which brings the count to two.
        ActivityHelper.post(new EventMessage(EventType.UPLOAD_LOG, ""));
        StandIns.waitFor(() -> StandIns.studentApi.getRecords("log").size() == 2);
    }

    /** Collects the events the screens post. */
    public static class Events {
        final List<String> codes = new ArrayList<>();

        @Subscribe
        public void on(EventMessage message) {
            codes.add(message.getCode());
        }
    }

    /** The silent re-login renews the token; once the password changed elsewhere it reports "reloginfailed". */
    @Test
    public void silentReLogin() throws Exception {
        StudentApp.start("versionCode", "1");
        StudentApp.register(MOBILE, "pass1234");
        MainFragmentActivity main = launch(new Intent());
        logIn(main, new Intent[1]);
        final String token = UserInfo.getUser().getToken();
        // The wait ends when the cached user's token differs from the one saved before.
        BaseActivity.reLogin(MOBILE, "pass1234");
        StandIns.waitFor(() -> !token.equals(UserInfo.getUser().getToken()));

        // A verify code is requested and the password is reset with it through the server's API,
        // and getLastVerifyCode reads the code the server issued.
        StudentApp.post("/user/sendVerifyCode", "mobileNo", MOBILE, "codeType", "1");
        StudentApp.post("/user/resetPassword", "mobileNo", MOBILE, "newPassword", "changed",
                "verifyCode", StandIns.studentApi.getLastVerifyCode(MOBILE));
        final Events events = new Events();
        ActivityHelper.register(events);
        // The old password no longer matches, so this re-login fails, and the failure arrives on
        // the event bus as reloginfailed.
        BaseActivity.reLogin(MOBILE, "pass1234");
        StandIns.waitFor(() -> events.codes.contains("reloginfailed"));
    }
}

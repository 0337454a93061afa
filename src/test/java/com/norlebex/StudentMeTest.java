/*
 * Robolectric tests drive the student app's main screen through its "me" tab and the screens
 * behind it. They click views and check the intents started, the toasts, the files on external
 * storage and the records kept by StandIns.studentApi. Each test runs between StudentApp.start in
 * setUp and StudentApp.stop in tearDown, and most begin from StudentUser.startLoggedIn. A screen
 * opened for a result is built from the captured intent, and its result code and intent are handed
 * back to the opener with receiveResult, which is how the header learns of a log-out.
 */
package com.norlebex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.student.activity.FeedbackActivity;
import com.pelvano.student.activity.LoginActivity;
import com.pelvano.student.activity.MyOneToOneActivity;
import com.pelvano.student.activity.WebCommonActivity;
import com.pelvano.student.activity.deviceTest.TestStartActivity;
import com.pelvano.student.activity.NetworkStateActivity;
import com.pelvano.student.activity.personal.SetActivity;
import com.pelvano.student.activity.MainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab and the screens behind it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentMeTest {

    @Before
    public void setUp() throws Exception {
        // Every test here passes versionCode 1, while the start tests that expect the update
        // dialog pass no versionCode.
        StudentApp.start("versionCode", "1");
    }

    @After
    public void tearDown() {
        StudentApp.stop();
    }

    /** Logged out, an entry that needs the user opens the log-in; logged in, each entry opens its screen. */
    @Test
    public void entriesOpenTheirScreens() throws Exception {
        MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
        // The entries live on the "me" tab, so that tab is selected first, and StandIns.frame lets
        // the switch lay out before any entry is clicked.
        main.findViewById(R.id.mine_linear).performClick();
        StandIns.frame();
        main.findViewById(R.id.textBalance).performClick();
        // Logged out, the balance entry starts the log-in screen in place of its own screen and
        // shows a toast.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The log-in start also sits in the for-result queue, and taking it here leaves that queue
        // empty for the logged-in loop below.
        shadowOf(main).getNextStartedActivityForResult();

        main = StudentUser.startLoggedIn();
        // Each row holds an entry's view id, the screen class it must start, and the expected
        // "url" extra or null; for null, the check passes only when no url is passed.
        Object[][] entries = {
                {R.id.textBalance, MyOneToOneActivity.class, null},
                {R.id.textRecord, WebCommonActivity.class, "http://h5.tutor.example/follows"},
                {R.id.textInvite, WebCommonActivity.class, "http://h5.tutor.example/invite"},
                {R.id.textAttention, WebCommonActivity.class, "https://live.tutor.example/mylesson/live"},
                {R.id.textCalculator, WebCommonActivity.class, "http://h5.tutor.example/studentinstructions"},
                {R.id.txt_feed_back, FeedbackActivity.class, null},
                {R.id.textDeviceTest, TestStartActivity.class, null},
                {R.id.textHelp, SetActivity.class, null},
                {R.id.textAbout, WebCommonActivity.class, "http://h5.tutor.example/about"}};
        for (Object[] entry : entries) {
            // All entries are clicked on one main screen, and each start is read and removed
            // before the next click; a click that started nothing gives a null intent and fails.
            main.findViewById((Integer) entry[0]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            assertEquals(entry[2], started.getStringExtra("url"));
            shadowOf(main).getNextStartedActivityForResult();   // the same start, where it was for a result
        }
        // Setting up the device-test screen with no extras checks that it gets through create,
        // start and resume by itself.
        Robolectric.buildActivity(TestStartActivity.class).setup();
    }

    /** Logged out the header offers the log-in; after it, the header shows the user. */
    @Test
    public void headerShowsTheUserAfterLogin() throws Exception {
        MainFragmentActivity main = StudentUser.startLoggedIn();
        TextView name = (TextView) main.findViewById(R.id.tv_user_name);
        assertEquals(android.view.View.GONE, main.findViewById(R.id.bt_login).getVisibility());
        assertTrue(name.getText().length() > 0);
        StandIns.screenshot(main, "student-me-logged-in");
    }

    /** Settings clear the lesson caches, open the network check, and log out back to a logged-out header. */
    @Test
    public void settings() throws Exception {
        MainFragmentActivity main = StudentUser.startLoggedIn();
        // The lesson cache is seeded with one 2048-byte file, so the size shown is 2048 / 1024 =
        // 2.0KB.
        File lessons = new File(Environment.getExternalStorageDirectory(), "YiMiStudents/yimi_lessons/lesson1");
        lessons.mkdirs();
        Files.write(new File(lessons, "page1.png").toPath(), new byte[2048]);

        main.findViewById(R.id.textHelp).performClick();
        // The same intent is used below to hand the settings screen's result back to main.
        ShadowActivity.IntentForResult toSettings = StudentUser.nextForResult(main);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, toSettings.intent).setup().get();
        TextView size = (TextView) settings.findViewById(R.id.remove_cache_item).findViewById(R.id.id_item_content_text);
        assertEquals("2.0KB", size.getText().toString());
        settings.findViewById(R.id.remove_cache_item).performClick();
        // Clearing asks for confirmation, and the file is checked only after the positive button
        // is pressed and a frame has passed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.frame();
        assertFalse(new File(lessons, "page1.png").exists());

        settings.findViewById(R.id.net_optimize_item).performClick();
        assertEquals(NetworkStateActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Logging out finishes the settings screen and clears UserInfo's user, and the header is
        // checked after that result reaches main.
        settings.findViewById(R.id.id_exit_text).performClick();
        StandIns.waitFor(settings::isFinishing);
        assertNull(UserInfo.getUser());
        shadowOf(main).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_login).getVisibility());
    }

    /** Feedback is refused when empty, then posted and kept on the server. */
    @Test
    public void feedback() throws Exception {
        MainFragmentActivity main = StudentUser.startLoggedIn();
        main.findViewById(R.id.txt_feed_back).performClick();
        FeedbackActivity feedback = StudentUser.next(main, FeedbackActivity.class);
        // With the field empty, the send button only shows a toast.
        feedback.findViewById(R.id.right_text).performClick();
        assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("白板翻页有点慢");
        // The counter shows typed characters over the limit: this text has 7 characters, so it
        // reads 7/300.
        assertEquals("7/300", ((TextView) feedback.findViewById(R.id.txt_count)).getText().toString());
        feedback.findViewById(R.id.right_text).performClick();
        // A successful post finishes the screen, and the server's feedback records then contain
        // the text.
        StandIns.waitFor(feedback::isFinishing);
        assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(StandIns.studentApi.getRecords("feedback").toString().contains("白板翻页有点慢"));
    }
}

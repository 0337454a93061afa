package com.pelvano.student;

import android.widget.EditText;
import android.widget.TextView;

import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.student.activity.FeedbackActivity;
import com.pelvano.student.activity.MainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The "me" tab and the screens behind it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentMeTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start(null);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /** S22: logged out the header offers the log-in; after it, the header shows the user. */
    @Test
    public void headerShowsTheUserAfterLogin() throws Exception {
        MainFragmentActivity main = StudentUser.startLoggedIn();
        TextView name = (TextView) main.findViewById(R.id.tv_user_name);
        assertEquals(android.view.View.GONE, main.findViewById(R.id.bt_login).getVisibility());
        assertTrue(name.getText().length() > 0);
        StandIns.screenshot(main, "student-me-logged-in");
    }

    /** S34: feedback is refused when empty, then posted and kept on the server. */
    @Test
    public void feedback() throws Exception {
        MainFragmentActivity main = StudentUser.startLoggedIn();
        main.findViewById(R.id.txt_feed_back).performClick();
        FeedbackActivity feedback = StudentUser.next(main, FeedbackActivity.class);
        feedback.findViewById(R.id.right_text).performClick();
        assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("白板翻页有点慢");
        assertEquals("7/300", ((TextView) feedback.findViewById(R.id.txt_count)).getText().toString());
        feedback.findViewById(R.id.right_text).performClick();
        StandIns.waitFor(feedback::isFinishing);
        assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(StandIns.studentApi.getRecords("feedback").toString().contains("白板翻页有点慢"));
    }
}

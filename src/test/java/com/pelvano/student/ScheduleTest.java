package com.pelvano.student;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.student.activity.CheckCoursewareActivity;
import com.pelvano.student.activity.GuideLessionActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.homework.HomeWorkListActivity;
import com.pelvano.libs.business.models.LessonItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S10, S11, S12: the student's lessons on the schedule tab and in the 1-to-1 lesson list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleTest {
    private MainFragmentActivity main;
    private PullToRefreshListView list;

    @Before
    public void setUp() throws Exception {
        StandIns.start(null);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    private void openSchedule() throws Exception {
        main = StudentSteps.startLoggedIn("13800138000", "123456");
        list = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
        StandIns.waitFor(() -> list.getRefreshableView().getAdapter() != null);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        ListView rows = list.getRefreshableView();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) instanceof LessonItem) {
                titles.add(((LessonItem) rows.getItemAtPosition(i)).getTitle());
            }
        }
        return titles;
    }

    private void waitForTitles(final String expected) throws Exception {
        StandIns.waitFor(() -> titles().toString().equals(expected));
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** S10 + S12: today's lesson with its countdown, the guide on the first visit, the homework badge and entry. */
    @Test
    public void scheduleTab() throws Exception {
        openSchedule();
        waitForTitles("[一般现在时]");
        String shown = StandIns.screenshot(main, "student-schedule");
        assertTrue(shown, shown.contains("英语  初一") && shown.contains("老师：张老师") && shown.contains("距上课00:5"));
        // the seed student has unread homework
        assertEquals(R.drawable.nav_icon_default, StudentSteps.imageOf(main.findViewById(R.id.id_homework_image)));

        // the first visit shows the schedule guide: three pages, "next" steps through them, the last closes it
        Intent guideIntent = StudentSteps.next(main, GuideLessionActivity.class);
        GuideLessionActivity guide = Robolectric.buildActivity(GuideLessionActivity.class, guideIntent).setup().get();
        StandIns.screenshot(guide, "student-schedule-guide");
        for (int i = 0; i < 3; i++) {
            guide.findViewById(R.id.guide_next_iv).performClick();
        }
        assertTrue(guide.isFinishing());

        main.findViewById(R.id.id_homework_linear).performClick();
        assertEquals(HomeWorkListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

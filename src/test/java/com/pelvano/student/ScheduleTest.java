package com.pelvano.student;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.student.activity.CheckCoursewareActivity;
import com.pelvano.student.activity.CourseListActivity;
import com.pelvano.student.activity.MyOneToOneActivity;
import com.pelvano.student.activity.WebCommonActivity;
import com.pelvano.student.activity.GuideLessionActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.homework.HomeWorkListActivity;
import com.pelvano.avplayer.utils.MediaCache;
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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvano.stub.StudentApiServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's lessons on the schedule tab and in the 1-to-1 lesson list. */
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
        ListAdapter rows = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((LessonItem) rows.getItem(i)).getTitle());
        }
        return titles;
    }

    private void waitForTitles(final String expected) throws Exception {
        try {
            StandIns.waitFor(() -> titles().toString().equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, titles().toString());
        }
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Today's lesson with its countdown, the guide on the first visit, the homework badge and entry. */
    @Test
    public void scheduleTab() throws Exception {
        openSchedule();
        waitForTitles("[一般现在时]");
        String shown = StandIns.screenshot(main, "student-schedule");
        assertTrue(shown, shown.contains("英语  初一") && shown.contains("老师：张老师") && shown.contains("距上课00:5"));
        // the seed student has unread homework
        assertEquals(R.drawable.nav_icon_default, StudentSteps.imageOf(main.findViewById(R.id.id_homework_image)));

        // the first visit shows the schedule guide: three pages, "next" steps through them, the last closes it
        Intent guideIntent = StudentSteps.nextOf(main, GuideLessionActivity.class);
        GuideLessionActivity guide = Robolectric.buildActivity(GuideLessionActivity.class, guideIntent).setup().get();
        StandIns.screenshot(guide, "student-schedule-guide");
        for (int i = 0; i < 3; i++) {
            guide.findViewById(R.id.guide_next_iv).performClick();
        }
        assertTrue(guide.isFinishing());

        main.findViewById(R.id.id_homework_linear).performClick();
        assertEquals(HomeWorkListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the tab's view made anew (the fragment detached and attached again): the new list shows the schedule
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("mTabTeacherFragment");
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        list = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
        StandIns.waitFor(() -> list.getRefreshableView().getAdapter() != null);
        waitForTitles("[一般现在时]");
    }

    private void pickDate(int viewId, long millis) {
        popup().getContentView().findViewById(viewId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] ymd = new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis)).split("-");
        dialog.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.frame();
        assertEquals(ymd[0] + "-" + ymd[1] + "-" + ymd[2], ((TextView) popup().getContentView().findViewById(viewId)).getText().toString());
    }

    private void search(String keywords) {
        EditText edit = (EditText) main.findViewById(R.id.search_schedule);
        StandIns.frame();
        assertTrue(edit.requestFocus());
        shadowOf(main).setCurrentFocus(edit); // Robolectric's getCurrentFocus() answers only what it is told
        edit.setText(keywords);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The state, subject and time filters narrow the list together; the keyword search; clearing it resets the filters. */
    @Test
    public void filtersAndSearch() throws Exception {
        openSchedule();
        waitForTitles("[一般现在时]");
        TextView state = (TextView) main.findViewById(R.id.text_courseware_state);

        main.findViewById(R.id.linear_courseware_state).performClick();
        popup().getContentView().findViewById(R.id.state_all).performClick();
        waitForTitles("[一元一次方程, 一般现在时, 二元一次方程组]");
        assertEquals("全部课程", state.getText().toString());
        main.findViewById(R.id.linear_courseware_state).performClick();
        popup().getContentView().findViewById(R.id.state_walkthrough).performClick();
        waitForTitles("[一般现在时, 二元一次方程组]");
        main.findViewById(R.id.linear_courseware_state).performClick();
        popup().getContentView().findViewById(R.id.state_complete).performClick();
        waitForTitles("[一元一次方程]");
        assertEquals("已完成", state.getText().toString());

        // the subjects come from the server on the first open; the chosen state still applies
        main.findViewById(R.id.linear_change_subject).performClick();
        StandIns.waitFor(() -> popup() != null && popup().isShowing()
                && ((GridView) popup().getContentView().findViewById(R.id.subject_grid)).getCount() == 6);
        GridView grid = (GridView) popup().getContentView().findViewById(R.id.subject_grid);
        StandIns.frame();
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        waitForTitles("[一元一次方程]");
        assertEquals("数学", ((TextView) main.findViewById(R.id.text_change_subject)).getText().toString());
        main.findViewById(R.id.linear_courseware_state).performClick();
        popup().getContentView().findViewById(R.id.state_all).performClick();
        waitForTitles("[一元一次方程, 二元一次方程组]");

        // a time range from today to three days on, still only maths
        main.findViewById(R.id.linear_change_time).performClick();
        long now = System.currentTimeMillis();
        pickDate(R.id.time_start, now);
        pickDate(R.id.time_end, now + 3 * 86400000L);
        popup().getContentView().findViewById(R.id.time_sure).performClick();
        waitForTitles("[二元一次方程组]");
        assertEquals("已选时间", ((TextView) main.findViewById(R.id.text_change_time)).getText().toString());

        // a search keeps the filters: no maths lesson about tenses
        search("时态");
        StandIns.waitFor(() -> main.findViewById(R.id.linear_uninformed).getVisibility() == View.VISIBLE);
        assertEquals("没有找到相关结果", ((TextView) main.findViewById(R.id.uninformed_state)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_delete_text).getVisibility());
        // the empty page offers a free trial lesson
        assertEquals("免费试听", ((TextView) main.findViewById(R.id.text_courseware_state_info)).getText().toString());
        main.findViewById(R.id.linear_find_teacher).performClick();
        assertTrue(StudentSteps.nextOf(main, WebCommonActivity.class).getStringExtra("url")
                .startsWith("http://h5.tutoring.example/audition?idfrom="));
        // clearing the search drops the filters too
        main.findViewById(R.id.linear_delete_text).performClick();
        waitForTitles("[一元一次方程, 一般现在时, 二元一次方程组]");
        assertEquals("选择科目", ((TextView) main.findViewById(R.id.text_change_subject)).getText().toString());
        search("方程");
        waitForTitles("[一元一次方程, 二元一次方程组]");
        StandIns.screenshot(main, "student-schedule-search");
        // pulling down reloads the search, not the whole list
        StudentSteps.drag(list, 20, 170);
        assertTrue(list.isRefreshing());
        StandIns.waitFor(() -> !list.isRefreshing());
        assertEquals("[一元一次方程, 二元一次方程组]", titles().toString());
    }

    /** The seed with eleven more of today's lessons, so today's list runs to a second page. */
    private File seedWithTwelveLessonsToday() throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                new File("stubs/server/data/student-seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (int i = 1; i <= 11; i++) {
            JsonObject lesson = seed.getAsJsonArray("lessons").get(1).getAsJsonObject().deepCopy();
            lesson.addProperty("lessonId", 9100 + i);
            lesson.addProperty("title", "练习课" + i);
            lesson.addProperty("startOffsetMinutes", 5 + i);
            seed.getAsJsonArray("lessons").add(lesson);
        }
        // and today's first lesson has a sound on its courseware
        JsonObject sound = seed.getAsJsonArray("lessons").get(0).getAsJsonObject().getAsJsonArray("media").get(0).getAsJsonObject().deepCopy();
        sound.addProperty("docFid", "m-9002");
        seed.getAsJsonArray("lessons").get(1).getAsJsonObject().getAsJsonArray("media").add(sound);
        File file = new File("target/student-seed-twelve-today.json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private void pullUp() throws Exception {
        StandIns.waitFor(() -> list.getScrollY() == 0); // the last pull's list has slid back
        ListView rows = list.getRefreshableView();
        rows.setSelection(rows.getCount() - 1);
        StandIns.frame();
        StudentSteps.drag(list, list.getHeight() - 20, 20);
    }

    /** The first lesson's sounds are fetched ahead; pull up loads the next page until the server has no more; pull down reloads the first; a failed load offers a retry, and paging goes on from it. */
    @Test
    public void pagingAndNetworkError() throws Exception {
        StandIns.studentApi.stop();
        StandIns.studentApi = new StudentApiServer(seedWithTwelveLessonsToday());
        StandIns.studentApi.start(8090);
        openSchedule();
        StandIns.waitFor(() -> titles().size() == 10);
        assertEquals("一般现在时", titles().get(0));
        // the first lesson's sounds are fetched ahead
        StandIns.waitFor(() -> MediaCache.getInstance(main).getCachedFile("http://api.tutoring.example:8090/lesson/media/m-9002.mp3") != null);
        pullUp();
        StandIns.waitFor(() -> titles().size() == 12);
        assertEquals("练习课11", titles().get(11));
        pullUp();
        StandIns.waitFor(() -> "已加载全部数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, titles().size());
        list.getRefreshableView().setSelection(0);
        StandIns.waitFor(() -> list.getScrollY() == 0);
        StudentSteps.drag(list, 20, list.getHeight() - 20);
        StandIns.waitFor(() -> titles().size() == 10);

        // the server is gone: the list gives way to the error page, whose button loads again
        StandIns.studentApi.stop();
        StandIns.waitFor(() -> list.getScrollY() == 0);
        StudentSteps.drag(list, 20, list.getHeight() - 20);
        StandIns.waitFor(() -> main.findViewById(R.id.linear_uninformed).getVisibility() == View.VISIBLE);
        String shown = StandIns.screenshot(main, "student-schedule-error");
        assertTrue(shown, shown.contains("网络连接失败，请检查网络") && shown.contains("加载失败，点击重试"));
        StandIns.studentApi.start(8090);
        main.findViewById(R.id.linear_find_teacher).performClick();
        StandIns.waitFor(() -> list.getVisibility() == View.VISIBLE && titles().size() == 10);
        // the retry loaded page 1 again, so pulling up loads page 2
        pullUp();
        StandIns.waitFor(() -> titles().size() == 12);
    }

    /** "me" tab, my 1-to-1, the lesson list: the schedule as a screen of its own (all lessons of today, no homework entry). */
    @Test
    public void courseList() throws Exception {
        main = StudentSteps.startLoggedIn("13800138000", "123456");
        main.findViewById(R.id.mine_linear).performClick();
        StandIns.frame();
        main.findViewById(R.id.textBalance).performClick();
        Intent toOneToOne = StudentSteps.nextOf(main, MyOneToOneActivity.class);
        MyOneToOneActivity oneToOne = Robolectric.buildActivity(MyOneToOneActivity.class, toOneToOne).setup().get();
        oneToOne.findViewById(R.id.textSchedule).performClick();
        CourseListActivity courses = Robolectric.buildActivity(CourseListActivity.class,
                StudentSteps.nextOf(oneToOne, CourseListActivity.class)).setup().get();
        list = (PullToRefreshListView) courses.findViewById(R.id.pull_refresh_list);
        StandIns.waitFor(() -> list.getRefreshableView().getAdapter() != null);
        waitForTitles("[一般现在时]");
        String shown = StandIns.screenshot(courses, "student-course-list");
        assertTrue(shown, shown.startsWith("1对1课表"));
        assertEquals(null, courses.findViewById(R.id.id_homework_linear));
        courses.findViewById(R.id.id_left_linear).performClick();
        assertTrue(courses.isFinishing());
    }
}

/*
 * Tests a lesson's courseware screen reached from the schedule tab: the document list that opens
 * over it, its page indicator, paging by arrows and swipes, and a page's sound list.
 * openCourseware logs in, switches the state filter to all through its popup, finds the lesson row
 * by title and builds the viewer from the captured intent. The viewer then starts the document
 * list for a result, and the test builds that list and hands its result back by hand. The swipe
 * and findList helpers feed touch events and search a popup's view tree, and StandIns is started
 * and stopped around each test.
 */
package com.pelvano.student;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.student.activity.CheckCoursewareActivity;
import com.pelvano.student.activity.CoursewareListActivity;
import com.pelvano.student.activity.MainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A lesson's courseware from the schedule: the document list, its pages, stepping through them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoursewareTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start(null);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /** The row of the schedule that shows the lesson with this title. */
    static View row(ListView rows, String title) {
        // Only rows currently laid out are scanned (getChildCount), so a lesson scrolled out of
        // view would not be found and ends in the AssertionError below.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.schedule_title);
            // Rows without a schedule title, such as the pull list's header, give null here and
            // are skipped.
            if (t != null && title.equals(t.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Logs in, shows all lessons on the schedule tab and taps "courseware" on the lesson of that title. */
    static CheckCoursewareActivity openCourseware(String title) throws Exception {
        MainFragmentActivity main = StudentSteps.startLoggedIn("13800138000", "123456");
        final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
        StandIns.waitFor(() -> list.getRefreshableView().getAdapter() != null);
        // The state filter opens as a popup, and picking "all" there is what brings every lesson
        // onto the list.
        main.findViewById(R.id.linear_courseware_state).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.state_all).performClick();
        // Waits for the adapter to report five entries, the count after the filter answer arrives,
        // before rows are searched.
        StandIns.waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 5);
        StandIns.frame();
        View row = row(list.getRefreshableView(), title);
        row.findViewById(R.id.schedule_courseware).performClick();
        Intent intent = StudentSteps.nextOf(main, CheckCoursewareActivity.class);
        // The lesson id travels as a String extra.
        assertEquals("9001", intent.getStringExtra("lesson"));
        return Robolectric.buildActivity(CheckCoursewareActivity.class, intent).setup().get();
    }

    /**
     * Sends only a down and an up event, 100 ms apart, at a fixed height of 200 with no move
     * events. Equal x values, as in (100, 100), act as a tap; moving from 300 to 50 goes forward a
     * page and from 50 to 300 goes back, as the test below uses them.
     */
    private void swipe(View view, float fromX, float toX) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void lessonCourseware() throws Exception {
        final CheckCoursewareActivity check = openCourseware("一元一次方程");
        // the documents arrive and the list of them opens over the viewer
        final ShadowActivity shadow = shadowOf(check);
        // awaitForResult returns once the viewer starts the list for a result, which happens only
        // after the documents arrive; the request code is checked next.
        ShadowActivity.IntentForResult toList = StudentSteps.awaitForResult(check, CoursewareListActivity.class);
        assertEquals(0x1111, toList.requestCode);
        CoursewareListActivity docs = Robolectric.buildActivity(CoursewareListActivity.class, toList.intent).setup().get();
        String shown = StandIns.screenshot(docs, "student-courseware-list");
        assertTrue(shown, shown.contains("一元一次方程讲义") && shown.contains("3页"));
        ListView docList = (ListView) docs.findViewById(R.id.id_listView);
        // Picking a document finishes the list, and its result intent carries the choice back to
        // the viewer.
        docList.performItemClick(docList.getChildAt(0), 0, 0);
        assertTrue(docs.isFinishing());
        shadow.receiveResult(toList.intent, shadowOf(docs).getResultCode(), shadowOf(docs).getResultIntent());

        final TextView page = (TextView) check.findViewById(R.id.showPageIndex_text);
        // The indicator reads as current page over page count, so "1/3" means the first of three
        // pages.
        assertEquals("1/3", page.getText().toString());
        assertEquals("一元一次方程讲义", ((TextView) check.findViewById(R.id.title_name)).getText().toString());
        // the page picture comes from the server
        final ImageSwitcher switcher = (ImageSwitcher) check.findViewById(R.id.show_courseware);
        StandIns.waitFor(() -> switcher.getCurrentView() != null && ((ImageView) switcher.getCurrentView()).getDrawable() != null);

        // a tap shows the bars; the arrows step forward, stopping at the last page
        swipe(switcher, 100, 100);
        assertEquals(View.VISIBLE, check.findViewById(R.id.linear_bottom).getVisibility());
        check.findViewById(R.id.right_arrows_image).performClick();
        assertEquals("2/3", page.getText().toString());
        // page 2 has a sound: the media button shows
        StandIns.waitFor(() -> check.findViewById(R.id.media_image).getVisibility() == View.VISIBLE);
        // its list, and a pick starts the player with its title
        check.findViewById(R.id.media_image).performClick();
        PopupWindow medias = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The sound list inside the popup is found by type, since findList returns the first
        // ListView in the tree.
        ListView mediaList = (ListView) findList(medias.getContentView());
        StandIns.frame();
        mediaList.performItemClick(mediaList.getChildAt(0), 0, 0);
        String playing = StandIns.screenshot(check, "student-courseware-media");
        assertTrue(playing, playing.contains("♪ 例题讲解"));
        // From 2/3 the first click goes to 3/3 and the second stays there, so the arrow does not
        // run past the last page.
        check.findViewById(R.id.right_arrows_image).performClick();
        check.findViewById(R.id.right_arrows_image).performClick();
        assertEquals("3/3", page.getText().toString());
        assertEquals(View.GONE, check.findViewById(R.id.media_image).getVisibility());
        // A forward swipe on the last page shows a toast and leaves the page unchanged.
        swipe(switcher, 300, 50);
        assertEquals("到了最后一张", ShadowToast.getTextOfLatestToast());
        assertEquals("3/3", page.getText().toString());
        // swiping back, then the first page check
        swipe(switcher, 50, 300);
        swipe(switcher, 50, 300);
        assertEquals("1/3", page.getText().toString());
        // The left arrow on page 1 leaves it at 1/3; the back swipe after it gives the first-page
        // toast.
        check.findViewById(R.id.left_arrows_image).performClick();
        swipe(switcher, 50, 300);
        assertEquals("已经是第一张", ShadowToast.getTextOfLatestToast());
        assertEquals("1/3", page.getText().toString());
        StandIns.waitFor(() -> ((ImageView) switcher.getCurrentView()).getDrawable() != null);
        System.out.println(StandIns.screenshot(check, "student-courseware"));
        check.findViewById(R.id.back_linear).performClick();
        assertTrue(check.isFinishing());
    }

    /**
     * Depth-first search of the view tree; returns the first ListView found, or null if there is
     * none.
     */
    private static View findList(View view) {
        if (view instanceof ListView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.pelvano.student;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.MyOneToOneActivity;
import com.pelvano.student.activity.MyRedPacketActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My red packets, unused / used / expired, paged. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedPacketTest {

    /** Frames pass while the pager scrolls to its page. */
    private static void settle(android.support.v4.view.ViewPager pager) {
        // A fixed 40 frames, with no check of the pager's position.
        for (int i = 0; i < 40; i++) {
            StandIns.frame();
        }
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    private static ListView loadedList(MyRedPacketActivity activity, int page) throws Exception {
        // A page's fragment has a view only once the pager has built it, so the view and then the
        // list's adapter are each waited for.
        final Fragment fragment = ((FragmentStatePagerAdapter) activity.viewPager.getAdapter()).getItem(page);
        StandIns.waitFor(() -> fragment.getView() != null);
        final PullToRefreshListView pull = (PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_list);
        StandIns.waitFor(() -> pull.getRefreshableView().getAdapter() != null);
        // One frame lays the rows out before the caller reads them.
        StandIns.frame();
        return pull.getRefreshableView();
    }

    /** Each tab lists the red packets of its state from the server; a pull for the next page finds none and keeps the list. */
    @Test
    public void myRedPackets() throws Exception {
        StandIns.start(null);
        MainFragmentActivity main = StudentSteps.startLoggedIn();
        StandIns.frame();
        Fragment member = main.getSupportFragmentManager().findFragmentByTag("mMemberFragment");
        member.getView().findViewById(R.id.textBalance).performClick();
        MyOneToOneActivity mine = StudentSteps.next(main, MyOneToOneActivity.class);
        mine.findViewById(R.id.textRedbag).performClick();
        MyRedPacketActivity packets = StudentSteps.next(mine, MyRedPacketActivity.class);

        // The list's adapter counts two rows besides the packets, so 2 is subtracted: an adapter
        // count of 4 means 2 packets.
        assertEquals(2, loadedList(packets, 0).getAdapter().getCount() - 2);
        settle(packets.viewPager);
        String shown = StandIns.screenshot(packets, "student-red-packets");
        assertTrue(shown, shown.contains("新人红包"));
        assertTrue(shown, shown.contains("满500元可用"));

        // The tabs move the pager: the used tab to item 1, the expired tab to item 2.
        packets.findViewById(R.id.wrap_tab_done).performClick();
        StandIns.frame();
        assertEquals(1, packets.viewPager.getCurrentItem());
        assertEquals(1, loadedList(packets, 1).getAdapter().getCount() - 2);
        settle(packets.viewPager);
        shown = StandIns.screenshot(packets, "student-red-packets-used");
        assertTrue(shown, shown.contains("续费红包"));

        packets.findViewById(R.id.wrap_tab_over).performClick();
        StandIns.frame();
        assertEquals(2, packets.viewPager.getCurrentItem());
        assertEquals(1, loadedList(packets, 2).getAdapter().getCount() - 2);
        settle(packets.viewPager);
        shown = StandIns.screenshot(packets, "student-red-packets-expired");
        assertTrue(shown, shown.contains("活动红包"));

        // pull up on the unused list: page 2 is empty, the list stays
        packets.findViewById(R.id.wrap_tab_wait).performClick();
        StandIns.frame();
        final Fragment wait = ((FragmentStatePagerAdapter) packets.viewPager.getAdapter()).getItem(0);
        PullToRefreshListView pull = (PullToRefreshListView) wait.getView().findViewById(R.id.pull_refresh_list);
        // pullUp itself checks that a refresh began; the wait below then ends when it finishes.
        pullUp(pull);
        StandIns.waitFor(() -> !((PullToRefreshListView) wait.getView().findViewById(R.id.pull_refresh_list)).isRefreshing());
        // The second page is empty, so the unused list still holds its 2 packets and stays shown.
        assertEquals(2, pull.getRefreshableView().getAdapter().getCount() - 2);
        assertEquals(View.VISIBLE, pull.getVisibility());
    }

    /** A finger drags the list up past its end. */
    private static void pullUp(PullToRefreshListView pull) throws Exception {
        // Worked numbers: the finger lands 20 px above the bottom, moves 8 px up every 10 ms for
        // 40 moves (320 px over 400 ms), and lifts at t + 420 ms at y - 320.
        long t = android.os.SystemClock.uptimeMillis();
        int x = pull.getWidth() / 2;
        int y = pull.getHeight() - 20;
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y - i * 8, 0));
        }
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 420, android.view.MotionEvent.ACTION_UP, x, y - 320, 0));
        // Without this check a drag that started no refresh would let the later wait for the
        // refresh to end pass at once.
        assertTrue(pull.isRefreshing());
    }
}

/*
 * Robolectric test of the message centre as a push opens it. Launched with openPage 2 and a user,
 * the main screen starts the message-type screen for a result. The test builds that screen from
 * the intent, opens the notice type, reads one notice and deletes it. Between steps it polls with
 * StandIns.waitFor, because the rows appear only after setup returns.
 */
package com.norlebex;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvano.student.activity.CourierActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.MessageListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;

/** The message centre, opened by a push. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentMessagesTest {

    @Before
    public void setUp() throws Exception {
        StudentApp.start("versionCode", "1");
    }

    @After
    public void tearDown() {
        StudentApp.stop();
    }

    /**
     * Reads a TextView in the row at position among the shown children; getChildAt counts from the
     * first visible row, so this equals the adapter position only while the list is at its top.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** The latest message of each type with its unread count; a notice read, then deleted. */
    @Test
    public void readAndDeleteANotice() throws Exception {
        StudentUser.startLoggedIn();
        MainFragmentActivity main = StudentApp.launch(new Intent().putExtra("openPage", "2"));
        ShadowActivity.IntentForResult toCourier = StudentUser.nextForResult(main);
        final CourierActivity courier = Robolectric.buildActivity(CourierActivity.class, toCourier.intent).setup().get();
        final ListView types = (ListView) courier.findViewById(R.id.listview);
        StandIns.waitFor(() -> types.getChildCount() == 2);
        // The order of the two type rows is not assumed, so the notice row is found by its title.
        int notice = row(types, 0, R.id.item_title).equals("通知") ? 0 : 1;
        // The notice type's badge counts one unread message.
        assertEquals("1", row(types, notice, R.id.item_badge));
        StandIns.screenshot(courier, "student-messages");

        types.performItemClick(types.getChildAt(notice), notice, notice);
        ShadowActivity.IntentForResult toList = StudentUser.nextForResult(courier);
        final MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, toList.intent).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.listview_helper);
        StandIns.waitFor(() -> rows.getChildCount() == 1);
        assertEquals("系统升级通知", row(rows, 0, R.id.item_title));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.item_badge).getVisibility());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Opening the notice marks it read, which hides its badge.
        StandIns.waitFor(() -> rows.getChildAt(0).findViewById(R.id.item_badge).getVisibility() == View.GONE);

        rows.getChildAt(0).findViewById(R.id.item_action).performClick();
        // The row's action deletes the notice and leaves the adapter empty.
        StandIns.waitFor(() -> rows.getAdapter().getCount() == 0);
        // the server holds no notice for the student any more
        final MessageListActivity again = Robolectric.buildActivity(MessageListActivity.class, toList.intent).setup().get();
        StandIns.waitFor(() -> again.findViewById(R.id.not_message).getVisibility() == View.VISIBLE);
    }
}

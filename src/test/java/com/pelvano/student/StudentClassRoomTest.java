package com.pelvano.student;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.StudentClassRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's classroom layout (no caller in the app starts it: it is opened after the app's start). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentClassRoomTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start(null);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /** The eraser popup picks the big eraser, the picture popup offers pen, pointer, picture; full screen hides the bars. */
    @Test
    public void toolPopupAndFullScreen() throws Exception {
        // The home activity is set up first and then left alone; only the classroom is driven.
        Robolectric.setupActivity(MainFragmentActivity.class);
        StudentClassRoomActivity room = Robolectric.setupActivity(StudentClassRoomActivity.class);
        StandIns.frame();
        ImageView eraser = (ImageView) room.findViewById(R.id.eraser_image);
        eraser.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup rows = (ViewGroup) popup.getContentView();
        assertEquals("小橡皮", ((TextView) rows.getChildAt(0)).getText().toString());
        // The second row is the big eraser: choosing it closes the popup and turns the eraser icon
        // to clearbigselected, while the pointer keeps blackpen.
        rows.getChildAt(1).performClick(); // 大橡皮
        assertFalse(popup.isShowing());
        assertEquals(R.drawable.clearbigselected, shadowOf(eraser.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.blackpen, shadowOf(((ImageView) room.findViewById(R.id.pointer_image)).getDrawable()).getCreatedFromResId());

        room.findViewById(R.id.pictuer_image).performClick();
        ViewGroup penRows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The picture popup has three rows, the third labelled 图片. It is dismissed so that the
        // screenshot shows the room without it.
        assertEquals(3, penRows.getChildCount());
        assertEquals("图片", ((TextView) penRows.getChildAt(2)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        System.out.println(StandIns.screenshot(room, "student-classroom"));

        // The full-screen control toggles. One tap hides both bars, a second shows the bottom bar
        // again, and the page counter still reads 1.
        room.findViewById(R.id.full_screen).performClick();
        assertEquals(View.GONE, room.findViewById(R.id.linear_top).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.linear_bottom).getVisibility());
        room.findViewById(R.id.full_screen).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.linear_bottom).getVisibility());
        assertEquals("1", ((TextView) room.findViewById(R.id.current_page_num_edit)).getText().toString());
    }
}

package com.pelvano.student;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.common.AppPaths;
import com.pelvano.rab.view.PlayRecordedActivity;
import com.pelvano.student.activity.RecordedListActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A lesson's recorded segments, opened from its schedule row: downloaded from the stand-in, played back, deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordedTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start(null);
        // a card is in the device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AppPaths is read once per JVM, but each test has its own card folder
        AppPaths.rootDir = Environment.getExternalStorageDirectory().getPath() + "/Yimi";
        // docDir is built from rootDir, so it must be assigned second; the downloaded files are
        // checked under docDir/<lesson id>/ below.
        AppPaths.docDir = AppPaths.rootDir + "/doc";
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void recordedLessons() throws Exception {
        // the schedule tab, all lessons: 9001 has recordings, 9002 none
        final MainFragmentActivity main = StudentSteps.startLoggedIn("13800138000", "123456");
        final PullToRefreshListView rows = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
        StandIns.waitFor(() -> rows.getRefreshableView().getAdapter() != null);
        // The count of five rows is only reached after choosing the all-states entry in the filter
        // popup this click opens.
        main.findViewById(R.id.linear_courseware_state).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.state_all).performClick();
        StandIns.waitFor(() -> rows.getRefreshableView().getAdapter().getCount() == 5);
        // A frame lays out the rows so CoursewareTest.row can find them by their titles.
        StandIns.frame();
        // Lesson 9002 has no recordings, so its recorded button is hidden.
        assertEquals(View.GONE, CoursewareTest.row(rows.getRefreshableView(), "一般现在时")
                .findViewById(R.id.schedule_recorded).getVisibility());
        CoursewareTest.row(rows.getRefreshableView(), "一元一次方程").findViewById(R.id.schedule_recorded).performClick();
        // the segments are fetched first; the screens started before it (the schedule's guide) are passed by
        final Intent[] intent = new Intent[1];
        // Started intents are taken one by one and any that are not for RecordedListActivity are
        // dropped; the one-slot array carries the match out, since the lambda can only capture
        // effectively final locals.
        StandIns.waitFor(() -> (intent[0] = shadowOf(main).getNextStartedActivity()) != null
                && intent[0].getComponent().getClassName().equals(RecordedListActivity.class.getName()));
        final RecordedListActivity recorded = Robolectric.buildActivity(RecordedListActivity.class, intent[0]).setup().get();
        final ListView list = (ListView) recorded.findViewById(R.id.recordedlist_listView);
        String shown = StandIns.screenshot(recorded, "student-recorded-list");
        assertTrue(shown, shown.contains("【编号9001】 数学 李老师") && shown.contains("P1") && shown.contains("00时20分00秒"));
        // Before any download the row shows the download icon.
        assertEquals(R.drawable.down_icon, StudentSteps.imageOf(list.getChildAt(0).findViewById(R.id.check_recorded)));

        // the first tap downloads the segment's track and sound
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Each poll draws a frame first so the row's icon is refreshed; the wait ends once it
        // turns into the play icon.
        StandIns.waitFor(() -> {
            StandIns.frame();
            return StudentSteps.imageOf(list.getChildAt(0).findViewById(R.id.check_recorded)) == R.drawable.recorded_play_icon;
        });
        // Paths follow docDir/<lesson>/r-<lesson>-<segment>, here lesson 9001, segment 1; both
        // files must have a non-zero length.
        File track = new File(AppPaths.docDir + "/9001/r-9001-1.txt");
        File sound = new File(AppPaths.docDir + "/9001/r-9001-1.mp3");
        assertTrue(track.length() > 0 && sound.length() > 0);

        // the next plays it: the board's strokes and the sound
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent toPlay = StudentSteps.nextOf(recorded, PlayRecordedActivity.class);
        assertEquals("【编号9001】 数学 李老师(1)", toPlay.getStringExtra("title"));
        // The sound's media info must be registered before the play screen is built, so the shadow
        // player can prepare that source; its 3000 ms duration is what shows as 00:03 below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final PlayRecordedActivity play = Robolectric.buildActivity(PlayRecordedActivity.class, toPlay).setup().get();
        final TextView time = (TextView) play.findViewById(R.id.record_time);
        StandIns.waitFor(() -> time.getText().toString().endsWith("播放完毕"));
        assertEquals("00:03  播放完毕", time.getText().toString());
        assertEquals("重播", ((TextView) play.findViewById(R.id.record_play)).getText().toString());
        StandIns.screenshot(play, "student-recorded-play");
        View board = play.findViewById(R.id.record_board);
        // The bitmap takes the board's laid-out size; a board with zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        // hasColour needs an exact ARGB match, so only fully red pixels count, not blended edges.
        assertTrue("the teacher's red stroke is on the board", hasColour(bitmap, Color.RED));
        play.findViewById(R.id.id_left_linear).performClick();
        assertTrue(play.isFinishing());

        // select all, delete: the server drops the segment, the list and the files go
        recorded.findViewById(R.id.linear_all_select).performClick();
        recorded.findViewById(R.id.delete_text).performClick();
        // The delete asks for confirmation first; the latest dialog is that confirm, and its
        // positive button sends the delete.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the success toast shows, the list is empty and both downloaded files are gone.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(track.exists() || sound.exists());
        recorded.findViewById(R.id.linear_all_select).performClick();
    }

    /**
     * Scans column by column and returns at the first exact match, so a miss reads all width ×
     * height pixels.
     */
    private static boolean hasColour(Bitmap bitmap, int colour) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }
}

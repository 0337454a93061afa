package com.pelvano.student;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.student.activity.LoginActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.MyOneToOneActivity;
import com.pelvano.student.activity.homework.HomeWorkDetailActivity;
import com.pelvano.student.activity.homework.HomeWorkListActivity;
import com.pelvano.student.activity.homework.FileDownActivity;
import com.pelvano.student.activity.homework.HWPhotoContentActivity;
import com.pelvano.student.activity.homework.PhotoMultiSelectorActivity;
import com.pelvano.student.activity.homework.SubmitHomeWorkActivity;
import com.pelvano.student.activity.homework.ReplenishHomeWorkActivity;
import com.pelvano.student.activity.homework.SaveHWImageActivity;
import com.pelvano.student.bean.FileInfo;
import com.pelvano.student.bean.HomeWorkInfo;
import com.pelvano.student.mobile.utils.PasswordEncryptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's homework: list, detail, hand-in with photos, adding to a hand-in, image and file viewers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeworkTest {

    /** The stand-in's seed holds eleven homework for this number (stubs/server/data/student-seed.json). */
    private static final String MOBILE = "13700137000";

    @Before
    public void setUp() throws Exception {
        // Every test runs against a StandIns session of its own, started here and stopped in
        // tearDown.
        StandIns.start(null);
        // as at a fresh start of the app (the tests share one process)
        AppFlags.homeworkSubmitted = false;
    }

    /**
     * JUnit runs this after each test even when an assertion fails, so StandIns is stopped before
     * the next setUp starts it again.
     */
    @After
    public void tearDown() {
        StandIns.stop();
    }

    /** Ten a page; pull-up appends the next page, an empty page says so, pull-down starts again; status 0 opens the detail. */
    @Test
    public void homeworkListPaged() throws Exception {
        // openHomeworkList returns only once at least one row has loaded, so the first page is
        // already in when the rows are counted.
        HomeWorkListActivity list = openHomeworkList();
        final PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        // screenshot returns the screen's visible text, which the assertion searches and prints as
        // its message when a word is missing.
        String shown = StandIns.screenshot(list, "homework-list");
        assertTrue(shown, shown.contains("我的作业") && shown.contains("英语阅读理解") && shown.contains("待完成"));
        assertEquals(10, rows(pull));
        // A pull upward (-1) asks for the next page; the wait passes once the eleventh homework
        // has been appended to the first ten.
        pull(pull, -1);
        StandIns.waitFor(() -> rows(pull) == 11);
        // With all eleven loaded, another pull upward gets an empty page: the list reports it in a
        // toast and keeps its 11 rows.
        pull(pull, -1);
        StandIns.waitFor(() -> "已记载全部数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, rows(pull));
        // A pull downward (1) reloads from the first page, so the count drops back to 10; waiting
        // for isRefreshing to turn false makes sure the refresh has ended before a row is tapped.
        pull(pull, 1);
        StandIns.waitFor(() -> rows(pull) == 10 && !pull.isRefreshing());

        clickRow(pull, 0);
        // The detail is started for a result, so it shows up here with its request code rather
        // than through getNextStartedActivity.
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(HomeWorkDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // homeworkDetail shows the detail setting this same number as its result code once the
        // server has answered.
        assertEquals(4369, detail.requestCode);
        assertEquals("英语阅读理解", ((HomeWorkInfo) detail.intent.getSerializableExtra("homework")).getHomeworkName());
    }

    /** The detail shows the teacher's words and files and tells the server it was read; an image opens in the viewer, another file in the download screen. */
    @Test
    public void homeworkDetail() throws Exception {
        HomeWorkListActivity list = openHomeworkList();
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        clickRow(pull, 0);
        ShadowActivity.IntentForResult toDetail = shadowOf(list).getNextStartedActivityForResult();
        // setup() runs create, start and resume, so the detail sends its read notice while it
        // opens.
        HomeWorkDetailActivity detail = Robolectric.buildActivity(HomeWorkDetailActivity.class, toDetail.intent).setup().get();
        // storedHomework reads the server's records again on every poll, so the wait ends as soon
        // as the server has set isRead to "1".
        StandIns.waitFor(() -> "1".equals(storedHomework(7101).get("isRead").getAsString()));
        StandIns.waitFor(() -> shadowOf(detail).getResultCode() == 4369); // the app has the server's answer too
        String shown = StandIns.screenshot(detail, "homework-detail");
        assertTrue(shown, shown.contains("英语阅读理解") && shown.contains("随堂作业") && shown.contains("英语  初一")
                && shown.contains("张老师布置") && shown.contains("课程编号:9101") && shown.contains(" 读第三单元课文\n完成阅读题")
                && shown.contains("阅读题.png") && shown.contains("单词表.pdf"));

        // Child 0 of the files grid is the image and child 1 the PDF, in the order the screenshot
        // lists them.
        GridView files = (GridView) detail.findViewById(R.id.id_gridView);
        files.performItemClick(files.getChildAt(0), 0, 0);
        Intent image = shadowOf(detail).getNextStartedActivity();
        assertEquals(SaveHWImageActivity.class.getName(), image.getComponent().getClassName());
        // The viewer gets style 1 when opened from the teacher's files; photoRules opens the same
        // viewer from a hand-in photo with style 2.
        assertEquals(1, image.getIntExtra("style", -1));
        assertEquals("阅读题.png", ((FileInfo) image.getSerializableExtra("fileInfo")).getFileName());
        files.performItemClick(files.getChildAt(1), 1, 1);
        Intent download = shadowOf(detail).getNextStartedActivity();
        assertEquals(FileDownActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("单词表.pdf", ((FileInfo) download.getSerializableExtra("fileInfo")).getFileName());

        // back on the list the row is no longer marked new
        View badge = pull.getRefreshableView().getChildAt(1).findViewById(R.id.item_badge);
        // Child 1 holds row 0 because the list's header takes child 0 (see clickRow); the badge is
        // still shown because the list has not yet had the detail's result.
        assertEquals(View.VISIBLE, badge.getVisibility());
        detail.findViewById(R.id.id_left_linear).performClick();
        assertTrue(detail.isFinishing());
        // The detail and the list are built by separate controllers, so the detail's result is
        // passed to the list by hand; the frame lets the list redraw before the badge is looked up
        // again.
        shadowOf(list).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        StandIns.frame();
        badge = pull.getRefreshableView().getChildAt(1).findViewById(R.id.item_badge);
        assertEquals(View.GONE, badge.getVisibility());
    }

    /**
     * A hand-in with nothing, or without words or a rating, is refused; photos on the device are picked (one from
     * its preview), each is uploaded, then the homework goes in with its words and rating; the detail gives way to the
     * adding screen and the list shows it handed in.
     */
    @Test
    public void submitHomework() throws Exception {
        // The photos go into the media store before any screen opens, so the picker finds them
        // when it queries.
        String[] photos = putPhotos("IMG_1.jpg", "IMG_2.jpg");
        HomeWorkListActivity list = openHomeworkList();
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        clickRow(pull, 0);
        ShadowActivity.IntentForResult toDetail = shadowOf(list).getNextStartedActivityForResult();
        ActivityController<HomeWorkDetailActivity> detailScreen = Robolectric.buildActivity(HomeWorkDetailActivity.class, toDetail.intent).setup();
        HomeWorkDetailActivity detail = detailScreen.get();
        detail.findViewById(R.id.id_hand_in_linear).performClick();
        // Pausing and stopping the detail puts it in the background as the hand-in screen opens,
        // so the later restart and resume replay the return to it.
        detailScreen.pause().stop();
        // The hand-in screen is built from the intent the detail started, which carries the count
        // of photos already there.
        final SubmitHomeWorkActivity submit = Robolectric.buildActivity(SubmitHomeWorkActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // With nothing picked, the first check to fail is the one for photos.
        submit.findViewById(R.id.id_handin_tea_text).performClick();
        assertEquals("作业照片没有上传哦", ShadowToast.getTextOfLatestToast());

        // the cell after the photos opens the menu; its album line opens the picker
        // the detail sends its files' count as the photos there already
        PhotoMultiSelectorActivity picker = openPicker(submit, 2);
        GridView pictures = (GridView) picker.findViewById(R.id.gridView);
        StandIns.screenshot(picker, "homework-photos");
        // Only the two photos put above are in the picker's grid.
        assertEquals(2, pictures.getCount());
        // the first from its preview, the second by its tick
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        // Tapping the cell itself, not its tick, opens the preview for a result.
        ShadowActivity.IntentForResult toPreview = shadowOf(picker).getNextStartedActivityForResult();
        HWPhotoContentActivity preview = Robolectric.buildActivity(HWPhotoContentActivity.class, toPreview.intent).setup().get();
        // The tick in the preview picks the photo and closes the preview; its result tells the
        // picker the photo is now picked.
        preview.findViewById(R.id.iv_icon).performClick();
        assertTrue(preview.isFinishing());
        shadowOf(picker).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        StandIns.frame();
        // The second photo is picked by the tick on its grid cell, with no preview.
        pictures.getChildAt(1).findViewById(R.id.iv_icon).performClick();
        picker.findViewById(R.id.btn_ok).performClick();
        assertTrue(picker.isFinishing());
        // The picked paths come back in one string joined by "___", in the order they were picked.
        assertEquals(photos[0] + "___" + photos[1], shadowOf(picker).getResultIntent().getStringExtra("imgUrl"));
        // picker.getIntent() is the intent the hand-in screen started, so it stands as the request
        // the result answers.
        shadowOf(submit).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        final GridView grid = (GridView) submit.findViewById(R.id.id_submit_gridview);
        // 3 is the two photos plus the add cell; the count is waited for because the grid may fill
        // after the result is handled.
        StandIns.waitFor(() -> grid.getAdapter().getCount() == 3);
        StandIns.screenshot(submit, "homework-submit");

        // The checks run in a fixed order: photos, then words, then rating; each later check is
        // reached only once the earlier one passes.
        submit.findViewById(R.id.id_handin_tea_text).performClick();
        assertEquals("作业留言不能为空哦", ShadowToast.getTextOfLatestToast());
        ((EditText) submit.findViewById(R.id.homework_replenish_edit)).setText("做完了，第3题不会");
        submit.findViewById(R.id.id_handin_tea_text).performClick();
        assertEquals("作业评价没有选哦", ShadowToast.getTextOfLatestToast());
        // Tapping the difficulty row picks the rating that the server stores as studentComment
        // below.
        submit.findViewById(R.id.id_difficulty_Linear).performClick();
        submit.findViewById(R.id.id_handin_tea_text).performClick();
        // The screen finishes only after the photos are uploaded and the homework is sent.
        StandIns.waitFor(submit::isFinishing);
        assertEquals("成功交给老师", ShadowToast.getTextOfLatestToast());
        JsonObject stored = storedHomework(7101);
        assertEquals("1", stored.get("status").getAsString());
        assertEquals("太难啦", stored.get("studentComment").getAsString());
        assertEquals("做完了，第3题不会", stored.getAsJsonArray("studentMessage").get(0).getAsString());
        // One attachment for each of the two photos uploaded.
        assertEquals(2, stored.getAsJsonArray("studentAttachment").size());
        String url = stored.getAsJsonArray("studentAttachment").get(0).getAsJsonObject().get("attachmentUrl").getAsString();
        assertTrue(url, url.startsWith("http://api.tutoring.example:8090/homework/file/"));

        // the detail, on screen again, gives way to the adding screen; the list shows it handed in
        detailScreen.restart().resume();
        // Coming back to the screen is enough: the detail finishes itself and starts the adding
        // screen without a tap.
        assertTrue(detail.isFinishing());
        assertEquals(ReplenishHomeWorkActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The list gets the detail's result by hand, then redraws; row 0 sits in child 1 after the
        // header.
        shadowOf(list).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        StandIns.frame();
        TextView state = (TextView) pull.getRefreshableView().getChildAt(1).findViewById(R.id.item_right);
        assertEquals("已提交", state.getText().toString());
    }

    /**
     * A handed-in homework opens on the adding screen with the teacher's and the student's files and words; a
     * photo added there (no rating asked) joins the hand-in, and the screen loads it again.
     */
    @Test
    public void replenishHomework() throws Exception {
        // One photo, to be added to a hand-in that already holds one.
        String[] photos = putPhotos("IMG_3.jpg");
        HomeWorkListActivity list = openHomeworkList();
        // The hand-in goes straight to the server with the token of the login openHomeworkList
        // made, with one copy of the photo, so the app learns of it only by reloading.
        handIn(7101, "第一次交", "难度正好", 1);
        final PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        // The list loaded before the hand-in, so a pull down reloads it; the wait needs both the
        // refresh ended and row 0's status text changed.
        pull(pull, 1);
        StandIns.waitFor(() -> !pull.isRefreshing()
                && "已提交".equals(((TextView) pull.getRefreshableView().getChildAt(1).findViewById(R.id.item_right)).getText().toString()));
        clickRow(pull, 0);
        // For a handed-in row the list starts the adding screen directly, not for a result.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ReplenishHomeWorkActivity.class.getName(), next.getComponent().getClassName());
        ReplenishHomeWorkActivity replenish = Robolectric.buildActivity(ReplenishHomeWorkActivity.class, next).setup().get();
        final GridView mine = (GridView) replenish.findViewById(R.id.id_student_gridView);
        GridView teachers = (GridView) replenish.findViewById(R.id.id_tea_gridview);
        // The student's grid has no adapter until the server's answer arrives, so its count is
        // read only after that.
        StandIns.waitFor(() -> mine.getAdapter() != null);
        // Both of the teacher's files appear on the adding screen.
        assertEquals(2, teachers.getAdapter().getCount());
        String shown = StandIns.screenshot(replenish, "homework-replenish");
        assertTrue(shown, shown.contains("英语阅读理解") && shown.contains("读第三单元课文\n完成阅读题") && shown.contains("第一次交")
                && shown.contains("难度正好") && shown.contains("交作业时间: ") && shown.contains("阅读题.png"));

        replenish.findViewById(R.id.id_handin_tea_text).performClick();
        // The hand-in screen is started for a result with imagesize 1, the photo already handed
        // in.
        ShadowActivity.IntentForResult toSubmit = shadowOf(replenish).getNextStartedActivityForResult();
        assertEquals(1, toSubmit.intent.getIntExtra("imagesize", -1));
        final SubmitHomeWorkActivity submit = Robolectric.buildActivity(SubmitHomeWorkActivity.class, toSubmit.intent).setup().get();
        // The rating area is hidden here, so the send below succeeds with words alone.
        assertEquals(View.GONE, submit.findViewById(R.id.id_homework_evaluate_linear).getVisibility());
        // The picker is told of the one photo already handed in.
        PhotoMultiSelectorActivity picker = openPicker(submit, 1);
        ((GridView) picker.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.iv_icon).performClick();
        picker.findViewById(R.id.btn_ok).performClick();
        assertEquals(photos[0], shadowOf(picker).getResultIntent().getStringExtra("imgUrl"));
        shadowOf(submit).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        final GridView grid = (GridView) submit.findViewById(R.id.id_submit_gridview);
        // 2 is the new photo plus the add cell.
        StandIns.waitFor(() -> grid.getAdapter().getCount() == 2);
        ((EditText) submit.findViewById(R.id.homework_replenish_edit)).setText("补上第二页");
        submit.findViewById(R.id.id_handin_tea_text).performClick();
        StandIns.waitFor(submit::isFinishing);
        // The adding screen gets the hand-in screen's result and loads the hand-in again.
        shadowOf(replenish).receiveResult(toSubmit.intent, shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
        // 2 is the photo from the first hand-in plus the one added now.
        StandIns.waitFor(() -> mine.getAdapter().getCount() == 2);
        TextView words = (TextView) replenish.findViewById(R.id.id_student_meg_text);
        // The words of both hand-ins are joined by a line break, oldest first.
        assertEquals("第一次交\n补上第二页", words.getText().toString());
        // The server's record now holds both photos.
        assertEquals(2, storedHomework(7101).getAsJsonArray("studentAttachment").size());
    }

    /**
     * The picker's and the hand-in's rules: picks count against ten with the photos already there, and a preview
     * cannot pick past them either; the viewer's bin takes a photo off again; a photo whose name ends in upper case is
     * not sent.
     */
    @Test
    public void photoRules() throws Exception {
        // The third name ends in ".JPG", the case tested at the end.
        String[] photos = putPhotos("IMG_4.jpg", "IMG_5.jpg", "IMG_6.JPG");
        openHomeworkList();
        // The hand-in screen is built directly with imagesize 8, so only two more photos fit under
        // ten.
        Intent toSubmit = new Intent(RuntimeEnvironment.getApplication(), SubmitHomeWorkActivity.class)
                .putExtra("homeworkId", "7101").putExtra("imagesize", 8).putExtra("type", 0);
        final SubmitHomeWorkActivity submit = Robolectric.buildActivity(SubmitHomeWorkActivity.class, toSubmit).setup().get();
        final GridView grid = (GridView) submit.findViewById(R.id.id_submit_gridview);
        PhotoMultiSelectorActivity picker = openPicker(submit, 8);
        GridView pictures = (GridView) picker.findViewById(R.id.gridView);
        // Two ticks bring the total to 8 + 2 = 10.
        pictures.getChildAt(0).findViewById(R.id.iv_icon).performClick();
        pictures.getChildAt(1).findViewById(R.id.iv_icon).performClick();
        StandIns.frame();
        // A third tick would make 11, so it is refused with a toast.
        pictures.getChildAt(2).findViewById(R.id.iv_icon).performClick();
        assertEquals("最多可选择10张", ShadowToast.getTextOfLatestToast());
        pictures.performItemClick(pictures.getChildAt(2), 2, 2);
        ShadowActivity.IntentForResult toPreview = shadowOf(picker).getNextStartedActivityForResult();
        // The preview is told how many more may be picked: 10 - 8 - 2 = 0.
        assertEquals(0, toPreview.intent.getIntExtra("limitNum", -1));
        HWPhotoContentActivity preview = Robolectric.buildActivity(HWPhotoContentActivity.class, toPreview.intent).setup().get();
        // Clearing the toasts makes sure the toast asserted next comes from the preview, not the
        // one left by the grid tick.
        ShadowToast.reset();
        preview.findViewById(R.id.iv_icon).performClick();
        assertEquals("最多可选择10张", ShadowToast.getTextOfLatestToast());
        // The refused pick leaves the preview open.
        assertTrue(!preview.isFinishing());
        picker.findViewById(R.id.btn_ok).performClick();
        // Only the two accepted photos are returned.
        assertEquals(photos[0] + "___" + photos[1], shadowOf(picker).getResultIntent().getStringExtra("imgUrl"));
        shadowOf(submit).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        StandIns.waitFor(() -> grid.getAdapter().getCount() == 3);

        // a photo's viewer: its bin takes it off the hand-in
        StandIns.frame();
        // Tapping a photo cell, not the add cell, opens the viewer for a result with style 2.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult toViewer = shadowOf(submit).getNextStartedActivityForResult();
        assertEquals(2, toViewer.intent.getIntExtra("style", -1));
        SaveHWImageActivity viewer = Robolectric.buildActivity(SaveHWImageActivity.class, toViewer.intent).setup().get();
        // The save control is hidden in style 2.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.id_save_relative).getVisibility());
        // In style 2 the id_rotate_image control removes the photo and closes the viewer, while in
        // homeworkImageAndFile the same control turns the image.
        viewer.findViewById(R.id.id_rotate_image).performClick();
        assertTrue(viewer.isFinishing());
        shadowOf(submit).receiveResult(toViewer.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        // The count is asserted at once, so the removal is done by the time receiveResult returns:
        // 3 drops to 2, one photo plus the add cell.
        assertEquals(2, grid.getAdapter().getCount());

        // ".JPG" is not sent
        picker = openPicker(submit, 9);
        ((GridView) picker.findViewById(R.id.gridView)).getChildAt(2).findViewById(R.id.iv_icon).performClick();
        // The picker opened with 9, the 8 given plus the photo still in the grid; child 2 is the
        // ".JPG" photo, as the cells follow the order putPhotos used, newest first.
        picker.findViewById(R.id.btn_ok).performClick();
        shadowOf(submit).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upper-case name is refused with a toast before any upload.
        assertEquals("不支持该格式", ShadowToast.getTextOfLatestToast());
        // No progress dialog is left showing after the refusal.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // The grid keeps its one photo plus the add cell.
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** The hand-in's add cell, the menu's album line: the picker, told how many photos are there already. */
    static PhotoMultiSelectorActivity openPicker(SubmitHomeWorkActivity submit, int photosThere) {
        GridView grid = (GridView) submit.findViewById(R.id.id_submit_gridview);
        // The frame lays out the grid, so getChildAt finds the cells.
        StandIns.frame();
        // The add cell is the last item: with one photo the count is 2 and the add cell sits at 1.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(add), add, add);
        // The add cell opens a popup menu; its album line starts the picker.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_gallery).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(submit).getNextStartedActivityForResult();
        // imglength must equal the count the caller expects, so each call also checks what the
        // hand-in screen reports.
        assertEquals(photosThere, toPicker.intent.getIntExtra("imglength", -1));
        PhotoMultiSelectorActivity picker = Robolectric.buildActivity(PhotoMultiSelectorActivity.class, toPicker.intent).setup().get();
        // The frame lays out the picker's grid, so callers can tap its cells at once.
        StandIns.frame();
        return picker;
    }

    /** Ten photos handed in are the most: the adding screen does not open the hand-in again. */
    @Test
    public void replenishFull() throws Exception {
        openHomeworkList();
        // Ten copies of one upload bring the hand-in to the limit of ten photos.
        handIn(7102, "全部做完", "太简单啦", 10);
        // Only the homework and lesson ids are set here; the lesson state checked below is not on
        // this object, so the screen fills it in itself.
        HomeWorkInfo homework = new HomeWorkInfo();
        homework.setHomeworkId("7102");
        homework.setLessonId("9102");
        ReplenishHomeWorkActivity replenish = Robolectric.buildActivity(ReplenishHomeWorkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReplenishHomeWorkActivity.class).putExtra("homework", homework)).setup().get();
        final GridView mine = (GridView) replenish.findViewById(R.id.id_student_gridView);
        StandIns.waitFor(() -> mine.getAdapter() != null);
        // All ten handed-in photos are shown.
        assertEquals(10, mine.getAdapter().getCount());
        assertEquals("阶段测验", ((TextView) replenish.findViewById(R.id.id_lesson_state)).getText().toString());
        replenish.findViewById(R.id.id_handin_tea_text).performClick();
        // The hand-in button only shows a toast at the limit.
        assertEquals("上传的作业照片已达到上限，不能再补充了", ShadowToast.getTextOfLatestToast());
        Intent next;
        // Every intent the screen started is drained and checked, so the hand-in screen is ruled
        // out whatever else was opened.
        while ((next = shadowOf(replenish).getNextStartedActivity()) != null) {
            assertNotEquals(SubmitHomeWorkActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    /** Hands the homework in on the stand-in, as the logged-in student: the photo uploaded (sent that many times), words and a rating. */
    static void handIn(int homeworkId, String content, String comment, int copies) throws Exception {
        // The token comes from the logged-in user, so logIn must have run first.
        String token = UserInfo.getUser().getToken();
        // Parts of the body are opened by "--" plus the boundary and the body is closed by "--"
        // plus the boundary plus "--".
        String boundary = "----homework";
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIns.studentApi.getPort()
                + "/homework/uploadHomeworkFile?token=" + token).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            // A single file part named homeworkFile carries the photo.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"homeworkFile\"; filename=\"page1.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // A blank 32 by 32 JPEG is written straight into the request stream.
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        String url;
        try (InputStream in = conn.getInputStream()) {
            // The reply's "data" field holds the URL of the stored file.
            url = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("data").getAsString();
        }
        String urls = url;
        // The URL is repeated by comma: copies 3 gives "u,u,u", and copies 1 leaves the single
        // URL.
        for (int i = 1; i < copies; i++) {
            urls += "," + url;
        }
        // Every form value is URL-encoded, since the URL list holds commas and the words hold
        // non-ASCII text.
        post("/homework/submitHomework", "token=" + token + "&homeworkId=" + homeworkId + "&fileUrls=" + URLEncoder.encode(urls, "UTF-8")
                + "&content=" + URLEncoder.encode(content, "UTF-8") + "&comment=" + URLEncoder.encode(comment, "UTF-8"));
    }

    /** Pictures taken on the device, entered in the media store and written to the file it names (the first is the newest). */
    static String[] putPhotos(String... names) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
            // Each photo is one minute older than the one before: index 0 gets now and index 1
            // gets now minus 60000 ms, so the first name is the newest.
            row.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() - 60000L * paths.size());
            // The inserted row's DATA column gives the file path the media store assigned, where
            // the picture is then written.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            String path;
            try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                // The query is by the row's own URI, so it returns that single row.
                c.moveToFirst();
                path = c.getString(0);
            }
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // The red part grows by 30 per photo (0, 30, 60), so the pictures differ.
            bitmap.eraseColor(Color.rgb(30 * paths.size(), 120, 200));
            // the store's file by its path (its descriptor calls need java.io opened to Robolectric)
            new File(path).getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Paths are returned in the order the names were given.
            paths.add(path);
        }
        return paths.toArray(new String[0]);
    }

    /** The teacher's image is shown, turned a quarter at a tap and saved under /yimi/homework; a file is downloaded there and handed on to be viewed. */
    @Test
    public void homeworkImageAndFile() throws Exception {
        HomeWorkListActivity list = openHomeworkList();
        clickRow((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list), 0);
        HomeWorkDetailActivity detail = Robolectric.buildActivity(HomeWorkDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The frame lays out the files grid before its cells are tapped.
        StandIns.frame();
        GridView files = (GridView) detail.findViewById(R.id.id_gridView);
        files.performItemClick(files.getChildAt(0), 0, 0);
        final SaveHWImageActivity viewer = Robolectric.buildActivity(SaveHWImageActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The loading image is hidden once the picture has loaded.
        StandIns.waitFor(() -> viewer.findViewById(R.id.gif_img).getVisibility() == View.GONE);
        ImageView image = (ImageView) viewer.findViewById(R.id.id_show_image);
        // the placeholder fades into the picture the stand-in sent
        assertTrue(((TransitionDrawable) image.getDrawable()).getDrawable(1) instanceof GlideDrawable);
        viewer.findViewById(R.id.id_rotate_image).performClick();
        // Each tap adds a quarter turn: 90 after the first, 180 after the second.
        assertEquals(90f, image.getRotation(), 0f);
        viewer.findViewById(R.id.id_rotate_image).performClick();
        assertEquals(180f, image.getRotation(), 0f);
        viewer.findViewById(R.id.id_save_relative).performClick();
        StandIns.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStorageDirectory(), "yimi/homework/阅读题.png");
        byte[] png = Files.readAllBytes(saved.toPath());
        // The saved file decodes as an image 200 pixels wide.
        assertEquals(200, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        // saved already: a second tap just closes the viewer
        viewer.findViewById(R.id.id_save_relative).performClick();
        assertTrue(viewer.isFinishing());

        files.performItemClick(files.getChildAt(1), 1, 1);
        final FileDownActivity down = Robolectric.buildActivity(FileDownActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        String shown = StandIns.screenshot(down, "homework-file");
        assertTrue(shown, shown.contains("单词表.pdf"));
        // The download finishes the screen and starts a viewer for the file.
        down.findViewById(R.id.id_downLoad_text).performClick();
        StandIns.waitFor(down::isFinishing);
        Intent view = shadowOf(down).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The type is a PDF's, and the data URI points at the saved file.
        assertEquals("application/pdf", view.getType());
        File pdf = new File(Environment.getExternalStorageDirectory(), "yimi/homework/单词表.pdf");
        assertEquals(Uri.fromFile(pdf), view.getData());
        // The saved bytes begin with the PDF header.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.UTF_8).startsWith("%PDF"));
        // downloaded already: the detail hands it on to be viewed at once
        files.performItemClick(files.getChildAt(1), 1, 1);
        // With the file present, tapping it on the detail starts the viewer directly instead of
        // the download screen.
        view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(pdf), view.getData());
    }

    /** A file the server does not have: the empty file made for it goes again and the screen stays for another try. */
    @Test
    public void downloadFails() throws Exception {
        FileInfo missing = new FileInfo();
        missing.setFileName("讲义.pdf");
        // The suffix is upper-case "PDF".
        missing.setSuffix("PDF");
        missing.setShowImageUrl("http://api.tutoring.example:8090/homework/file/hw_0_0.pdf");
        final FileDownActivity down = Robolectric.buildActivity(FileDownActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileDownActivity.class).putExtra("fileInfo", missing)).setup().get();
        down.findViewById(R.id.id_downLoad_text).performClick();
        final File pdf = new File(Environment.getExternalStorageDirectory(), "yimi/homework/讲义.pdf");
        // The file exists right after the tap, before the download has finished.
        assertTrue(pdf.exists());
        // After the failed download the file is removed.
        StandIns.waitFor(() -> !pdf.exists());
        // The screen stays open for another try and starts no viewer.
        assertTrue(!down.isFinishing());
        assertNull(shadowOf(down).getNextStartedActivity());
    }

    /**
     * Scans the server's homework records for the given id each time it is called, so polls see
     * fresh values; an absent id fails the test with an AssertionError.
     */
    static JsonObject storedHomework(int id) {
        for (JsonObject hw : StandIns.studentApi.getRecords("homework")) {
            if (hw.get("homeworkId").getAsInt() == id) {
                return hw;
            }
        }
        throw new AssertionError("no homework " + id);
    }

    /** Taps the row (0 is the first homework; the list's header comes before it). */
    static void clickRow(PullToRefreshListView pull, int row) {
        ListView list = pull.getRefreshableView();
        // Header rows come first in the adapter: with one header, row 0 is position 1.
        int position = row + list.getHeaderViewsCount();
        // getChildAt counts from the first visible row: with one header and nothing scrolled, row
        // 0 is child 1, as the badge checks use.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /**
     * Counts only the homework rows: an adapter holding 12 items with one header and one footer
     * gives 10.
     */
    private static int rows(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Drags the list (up: -1, down: 1) as a finger does, until it is pulled past its end and refreshes. */
    private static void pull(PullToRefreshListView pull, int direction) throws Exception {
        // Up to five drags are tried; the method returns as soon as one starts a refresh.
        for (int n = 0; n < 5; n++) {
            // the list springs back from the last pull first
            StandIns.waitFor(() -> pull.getScrollY() == 0);
            StandIns.frame();
            long t = SystemClock.uptimeMillis();
            float x = pull.getWidth() / 2f;
            // An upward pull starts 10 pixels above the bottom edge and a downward pull 10 pixels
            // below the top.
            float y = direction < 0 ? pull.getHeight() - 10 : 10;
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 20; i++) {
                // Twenty moves, 10 ms apart, each 30 pixels further in the pull's direction.
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + direction * i * 30, 0));
            }
            // The finger lifts at 220 ms, 600 pixels from where it started.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + direction * 600, 0));
            if (pull.isRefreshing()) {
                return;
            }
        }
        // Five drags with no refresh fail the test.
        throw new AssertionError("no refresh");
    }

    /** The schedule tab's homework entry: its picture says there is unread homework, a tap opens the list. */
    @Test
    public void scheduleTabHomework() throws Exception {
        MainFragmentActivity main = logIn();
        // This opens the schedule tab, where the homework entry is.
        main.findViewById(R.id.separate_coach_linear).performClick();
        StandIns.frame();
        final ImageView entry = (ImageView) main.findViewById(R.id.id_homework_image);
        // The wait ends when the entry's image comes from nav_icon_default.
        StandIns.waitFor(() -> entry.getDrawable() != null && shadowOf(entry.getDrawable()).getCreatedFromResId() == R.drawable.nav_icon_default);
        main.findViewById(R.id.id_homework_linear).performClick();
        // A tap on the entry's row starts the homework list.
        assertEquals(HomeWorkListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- the way there: register, log in from the "me" tab, my 1-to-1, my homework

    static HomeWorkListActivity openHomeworkList() throws Exception {
        MainFragmentActivity main = logIn();
        // The balance text on the "me" tab leads to the one-to-one screen.
        main.findViewById(R.id.textBalance).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyOneToOneActivity.class.getName(), next.getComponent().getClassName());
        MyOneToOneActivity mine = Robolectric.buildActivity(MyOneToOneActivity.class, next).setup().get();
        // Its homework line starts the list.
        mine.findViewById(R.id.textHomeWork).performClick();
        next = shadowOf(mine).getNextStartedActivity();
        assertEquals(HomeWorkListActivity.class.getName(), next.getComponent().getClassName());
        final HomeWorkListActivity list = Robolectric.buildActivity(HomeWorkListActivity.class, next).setup().get();
        final PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        // The list loads from the server, so the helper returns only after the first rows are in.
        StandIns.waitFor(() -> rows(pull) > 0);
        return list;
    }

    /** Registers the student, starts the app and logs in from the "me" tab. */
    static MainFragmentActivity logIn() throws Exception {
        // Registration runs over HTTP before the app starts, so the login below finds the account.
        register(MOBILE, "123456");
        MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
        // The "me" tab holds the login button.
        main.findViewById(R.id.mine_linear).performClick();
        StandIns.frame();
        main.findViewById(R.id.bt_login).performClick();
        // The login screen is started for a result, passed back to the main screen by hand after
        // login.
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.txt_login_phone)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.txt_login_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        // The login screen finishes only after the server accepts the login.
        StandIns.waitFor(login::isFinishing);
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The frame lets the main screen redraw as logged in.
        StandIns.frame();
        return main;
    }

    /** Registers the number on the student API stand-in, with the code its SMS would carry. */
    static void register(String mobile, String password) throws Exception {
        // codeType 0 asks for a code sent to the number.
        post("/user/sendVerifyCode", "mobileNo=" + mobile + "&codeType=0");
        // The code is read from the server's record of codes sent instead of from an SMS.
        String code = StandIns.studentApi.getLastVerifyCode(mobile);
        // The password is encrypted with PasswordEncryptor before it is URL-encoded and sent.
        post("/user/register", "mobileNo=" + mobile + "&msgCode=" + code
                + "&password=" + URLEncoder.encode(PasswordEncryptor.encrypt(password), "UTF-8"));
    }

    private static String post(String path, String form) throws Exception {
        // Posts a form to the local student API and returns the reply text.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIns.studentApi.getPort() + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = conn.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A reply without the quoted word success fails the test, with the reply as the
            // message.
            assertTrue(reply, reply.contains("\"success\""));
            return reply;
        }
    }
}

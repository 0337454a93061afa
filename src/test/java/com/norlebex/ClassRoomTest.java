package com.norlebex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.norlebex.activity.ClassRoomActivity;
import com.norlebex.activity.InvitedToClassroomActivity;
import com.norlebex.view.utils.PathUtils;
import com.pelvano.libs.roomUitl.ClassService;
import com.pelvano.libs.ucpaas.common.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared whiteboard lesson, entered by inviting a friend from the classroom app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassRoomTest {

    ClassroomPeers.LineClient bIm;
    ClassroomPeers.LineClient bSocket;
    String lessonId;

    @After
    public void tearDown() throws Exception {
        if (bSocket != null) bSocket.close();
        if (bIm != null) bIm.close();
        StandIns.stop();
    }

    /** teacherwang logs in, invites studentli (played by the test), who agrees and enters the room. */
    ClassRoomActivity enterClass() throws Exception {
        // the device has its SD card in (the classroom starts the lesson only then)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        InviteTest invites = new InviteTest();
        invites.twoFriends("studentli");
        bIm = invites.otherIm;
        InvitedToClassroomActivity ringing = invites.invite();
        JsonObject invite = ClassroomPeers.imNext(bIm, "invite");
        lessonId = invite.get("lessonId").getAsString();
        ClassroomPeers.imSend(bIm, invites.aUc, InviteTest.answer("agreeInvite", invite));
        final ShadowActivity ringingShadow = shadowOf(ringing);
        StandIns.waitFor(() -> ringingShadow.peekNextStartedActivity() != null);
        StandIns.waitFor(() -> Constants.DSTPORT == StandIns.classSocket.getPort());
        // the class service as the invite screen starts it, then the classroom
        Robolectric.buildService(ClassService.class, ringingShadow.getNextStartedService()).create().startCommand(0, 1);
        ClassRoomActivity room = Robolectric.buildActivity(ClassRoomActivity.class, ringingShadow.getNextStartedActivity()).setup().get();
        StandIns.waitFor(() -> StandIns.classSocket.onlineUsers("classroom-socket-token", lessonId).contains("teacherwang"));
        bSocket = ClassroomPeers.enterRoom(lessonId, "studentli", "1");
        // both in the room: the "waiting for the other" hint goes
        StandIns.waitFor(() -> room.findViewById(R.id.Point_iv).getVisibility() == View.GONE);
        return room;
    }

    /** A stroke drawn on the board goes to the other side as a pencil command; the other's stroke is drawn here. */
    @Test
    public void strokeBothWays() throws Exception {
        ClassRoomActivity room = enterClass();
        System.out.println(StandIns.screenshot(room, "classroom"));
        View board = room.findViewById(R.id.cloudvroard_view);
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 120, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 140, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, 140, 0));
        JsonObject pencil = bSocket.next("command", "pencil");
        assertEquals("draw", pencil.get("domin").getAsString());
        assertEquals("000000", pencil.getAsJsonObject("content").get("color").getAsString());
        // three points, each x/y as a fraction of the board
        assertEquals(6, pencil.getAsJsonObject("content").get("path").getAsString().split(",").length);

        // studentli draws a red line across the middle: it shows on this board
        assertEquals(0, pixels(board, Color.RED));
        JsonObject line = new JsonObject();
        line.addProperty("path", "0.100,0.500,0.500,0.500,0.900,0.500");
        line.addProperty("color", "FF0000");
        bSocket.send(ClassroomPeers.message("draw", "pencil", line, bSocket.user));
        StandIns.waitFor(() -> pixels(board, Color.RED) > 100);
        StandIns.screenshot(room, "classroom-stroke");
    }

    static void stroke(View board, float y) {
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, y, 0));
    }

    /** Pen colour, eraser, pages and clearing: sent as the code encodes them, and the other side's applied here. */
    @Test
    public void toolsAndPages() throws Exception {
        ClassRoomActivity room = enterClass();
        StandIns.screenshot(room, "classroom");
        View board = room.findViewById(R.id.cloudvroard_view);

        // the red pen from the pen pop-up
        InviteTest.click(room.findViewById(R.id.class_wright));
        PopupWindow pens = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pens.getContentView().findViewById(R.id.pp_write_r).performClick();
        StandIns.frame();
        stroke(board, 200);
        assertEquals("FF0000", bSocket.next("command", "pencil").getAsJsonObject("content").get("color").getAsString());
        StandIns.waitFor(() -> pixels(board, Color.RED) > 50);

        // the eraser: its path goes as "x,y,..." fractions of the board
        InviteTest.click(room.findViewById(R.id.class_eraser));
        StandIns.frame();
        stroke(board, 300);
        String erased = bSocket.next("command", "eraser").get("content").getAsString();
        assertEquals(4, erased.split(",").length);

        // a new page: the other side is told after which page, and this side shows page 2 of 2
        InviteTest.click(room.findViewById(R.id.class_add_page));
        assertEquals(1, bSocket.next("command", "add").get("content").getAsInt());
        StandIns.waitFor(() -> "共2页".equals(((TextView) room.findViewById(R.id.class_page_size_tv)).getText().toString()));
        assertEquals("2", ((EditText) room.findViewById(R.id.class_current_page)).getText().toString());

        // the other side turns back to the first page (index 0): its red stroke shows again
        bSocket.send(ClassroomPeers.message("page", "goToPage", new JsonPrimitive(0), bSocket.user));
        StandIns.waitFor(() -> pixels(board, Color.RED) > 0);
        StandIns.waitFor(() -> "1".equals(((EditText) room.findViewById(R.id.class_current_page)).getText().toString()));

        // the other side erases along this side's red stroke (same coordinates): it goes
        bSocket.send(ClassroomPeers.message("draw", "eraser", new JsonPrimitive("0.208,0.284,0.416,0.284"), bSocket.user));
        StandIns.waitFor(() -> pixels(board, Color.RED) < 50);

        // the other side clears the boards: one empty page is left
        bSocket.send(ClassroomPeers.message("draw", "clear", new JsonPrimitive(""), bSocket.user));
        StandIns.waitFor(() -> pixels(board, Color.RED) == 0);
        StandIns.waitFor(() -> "共1页".equals(((TextView) room.findViewById(R.id.class_page_size_tv)).getText().toString()));

        // clearing here asks first, then tells the other side
        InviteTest.click(room.findViewById(R.id.class_clear));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bSocket.next("command", "clear");
    }

    /**
     * Uploading a local courseware: the PDF is picked from the device's files and sent with progress; a file that is
     * no PDF is refused by the server, and the reason shows.
     */
    @Test
    public void coursewareUploadRefused() throws Exception {
        ClassRoomActivity room = enterClass();
        File pdf = new File(PathUtils.base_path, "lessons/notes.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "these are no PDF pages".getBytes("UTF-8"));

        InviteTest.click(room.findViewById(R.id.class_courseware));
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mg_lv) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.mg_add_c).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.ad_browse_bt).performClick();
        ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.browse_listview);
        assertEquals(1, files.getAdapter().getCount());
        files.performItemClick(null, 0, 0);
        StandIns.frame();
        assertEquals(pdf.getPath(), ((TextView) add.findViewById(R.id.ad_path_tv)).getText().toString());
        add.findViewById(R.id.ad_upload_coursewrae).performClick();
        TextView state = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dgc_content_tv);
        StandIns.waitFor(() -> state.getText().toString().startsWith("课件转换失败"));
        assertTrue(StandIns.classroomApi.getCoursewareNames("teacherwang").isEmpty());
    }

    /** A magic face picked in the expression dialog plays here and goes to the other side; the other's plays here. */
    @Test
    public void magicFaces() throws Exception {
        ClassRoomActivity room = enterClass();
        View gif = room.findViewById(R.id.class_gif_iv);
        InviteTest.click(room.findViewById(R.id.class_expression));
        Dialog faces = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) faces.findViewById(R.id.ep_gridview);
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        faces.findViewById(R.id.exp_send_bt).performClick();
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertEquals("notUnderstand", bSocket.next("command", "magicface").get("content").getAsString());
        StandIns.waitFor(() -> gif.getVisibility() == View.GONE);

        bSocket.send(ClassroomPeers.message("draw", "magicface", new JsonPrimitive("happy"), bSocket.user));
        StandIns.waitFor(() -> gif.getVisibility() == View.VISIBLE);
    }

    /** Leaving: after the question the lesson ends here and the other side is told that this user went offline. */
    @Test
    public void leavingEndsTheLessonForBoth() throws Exception {
        ClassRoomActivity room = enterClass();
        // the back key asks first; its cancel keeps the room open
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog asked = ShadowDialog.getLatestDialog();
        assertEquals("是否退出教室", ((TextView) asked.findViewById(R.id.dgc_content_tv)).getText().toString());
        asked.findViewById(R.id.dgc_cancel_bt).performClick();
        assertFalse(room.isFinishing());
        InviteTest.click(room.findViewById(R.id.class_exit));
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("是否退出教室?", ((TextView) question.findViewById(R.id.dgc_content_tv)).getText().toString());
        question.findViewById(R.id.dgc_sure_bt).performClick();
        JsonObject offline = bSocket.next("command", "userOffline");
        assertEquals("teacherwang", offline.getAsJsonObject("user").get("username").getAsString());
        StandIns.waitFor(room::isFinishing);
        assertFalse(StandIns.classSocket.onlineUsers("classroom-socket-token", lessonId).contains("teacherwang"));
    }

    /** The other side leaving: this side is told so, and its button leaves the classroom too. */
    @Test
    public void otherSideLeaves() throws Exception {
        ClassRoomActivity room = enterClass();
        bSocket.send(ClassroomPeers.message("client", "exitRoom", new JsonPrimitive(lessonId), bSocket.user));
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dgc_content_tv) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("对方已退出教室", ((TextView) notice.findViewById(R.id.dgc_content_tv)).getText().toString());
        notice.findViewById(R.id.dgc_sure_bt).performClick();
        assertTrue(room.isFinishing());
    }

    /** The class socket connections drop: this side connects again and enters the same room. */
    @Test
    public void lostSocketReconnects() throws Exception {
        ClassRoomActivity room = enterClass();
        StandIns.classSocket.dropConnections();
        // the server's readers see the closed sockets; the main looper (where the classroom reconnects) stands still
        Thread.sleep(300);
        assertFalse(StandIns.classSocket.onlineUsers("classroom-socket-token", lessonId).contains("teacherwang"));
        StandIns.waitFor(() -> StandIns.classSocket.onlineUsers("classroom-socket-token", lessonId).contains("teacherwang"));
        bSocket.close();
        bSocket = ClassroomPeers.enterRoom(lessonId, "studentli", "1");
        View board = room.findViewById(R.id.cloudvroard_view);
        StandIns.screenshot(room, "classroom-reconnected");
        stroke(board, 200);
        bSocket.next("command", "pencil");
    }

    static byte[] png(int color) {
        Bitmap page = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        page.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The row views of the courseware list dialog, laid out. */
    static ListView coursewareList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.mg_lv);
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return list;
    }

    /** The courseware list from the API: a courseware is loaded onto new pages (and sent), then deleted. */
    @Test
    public void courseware() throws Exception {
        ClassRoomActivity room = enterClass();
        StandIns.classroomApi.addCourseware("teacherwang", "一元二次方程", png(Color.GREEN), png(Color.BLUE));
        View board = room.findViewById(R.id.cloudvroard_view);
        StandIns.screenshot(room, "classroom");

        InviteTest.click(room.findViewById(R.id.class_courseware));
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mg_lv) != null);
        ListView list = coursewareList();
        assertEquals(1, list.getCount());
        assertEquals("一元二次方程", ((TextView) list.getChildAt(0).findViewById(R.id.courseware_tv)).getText().toString());

        // loading it: its two pictures go to the other side and become pages 2 and 3 here
        list.getChildAt(0).findViewById(R.id.add_courseware_bt).performClick();
        JsonObject sent = bSocket.next("command", "courseware");
        assertEquals(2, sent.getAsJsonArray("content").size());
        StandIns.waitFor(() -> "共3页".equals(((TextView) room.findViewById(R.id.class_page_size_tv)).getText().toString()));
        StandIns.waitFor(() -> pixels(board, Color.GREEN) > 1000);
        StandIns.screenshot(room, "classroom-courseware");

        // deleting it, after the question
        InviteTest.click(room.findViewById(R.id.class_courseware));
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mg_lv) != null);
        Dialog manager = ShadowDialog.getLatestDialog();
        coursewareList().getChildAt(0).findViewById(R.id.delete_courseware_bt).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("是否删除该课件", ((TextView) question.findViewById(R.id.dgc_content_tv)).getText().toString());
        question.findViewById(R.id.dgc_sure_bt).performClick();
        StandIns.waitFor(() -> StandIns.classroomApi.getCoursewareNames("teacherwang").isEmpty());
        StandIns.waitFor(() -> ((ListView) manager.findViewById(R.id.mg_lv)).getAdapter().getCount() == 0);
    }

    /** A picture from the gallery is uploaded, drawn on a new page here and sent to the other side by its address. */
    @Test
    public void galleryPicture() throws Exception {
        ClassRoomActivity room = enterClass();
        View board = room.findViewById(R.id.cloudvroard_view);
        StandIns.screenshot(room, "classroom");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Files.write(picture.toPath(), png(Color.BLUE));

        InviteTest.click(room.findViewById(R.id.class_photograph));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pp_photo_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(room).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        JsonObject sent = bSocket.next("command", "picture");
        String url = sent.getAsJsonObject("content").get("url").getAsString();
        assertTrue(url, url.startsWith("http://www.classroom-api.example/uuroom/files/"));
        assertTrue(StandIns.classroomApi.getFile(url.substring(url.lastIndexOf('/') + 1)).length > 0);
        StandIns.waitFor(() -> pixels(board, Color.BLUE) > 1000);
        StandIns.screenshot(room, "classroom-picture");
    }

    /** How many pixels of the board, as drawn now, have this colour (give or take 24 a channel: pictures go through JPEG). */
    static int pixels(View board, int color) {
        StandIns.frame();
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) < 24 && Math.abs(Color.green(p) - Color.green(color)) < 24
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 24) n++;
            }
        }
        return n;
    }
}

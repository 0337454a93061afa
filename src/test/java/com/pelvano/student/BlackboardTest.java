package com.pelvano.student;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.libs.business.models.teacherModel.RoomUserInfo;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.comp.dialog.RoomDialog;
import com.pelvano.libs.draws.ILayerData;
import com.pelvano.libs.im.ImManager;
import com.pelvano.libs.roomUitl.ClassService;
import com.pelvano.libs.rooms.CloudBoardView;
import com.pelvano.libs.rooms.CloudRoom;
import com.pelvano.libs.ucpaas.common.Constants;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.TestStudentBlackboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import com.pelvano.stub.ClassSocketServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's live classroom, with the teacher's side played by a raw client of the class socket stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlackboardTest {
    private static final String TOKEN = "classroom-socket-token";
    private static final int LESSON = 9001;
    private static final int TEACHER = 501;

    private ActivityController<TestStudentBlackboardActivity> classroom;
    private ServiceController<ClassService> service;
    private Socket teacher;
    private Writer teacherOut;
    private final List<JsonObject> teacherGot = Collections.synchronizedList(new ArrayList<JsonObject>());

    @Before
    public void setUp() throws Exception {
        StandIns.start(null);
    }

    @After
    public void tearDown() throws Exception {
        // the classroom closes (its IM client leaves) and the service ends the board's room
        if (classroom != null) classroom.pause().stop().destroy();
        if (service != null) service.unbind().destroy();
        StandIns.waitFor(() -> CloudRoom.current == null);
        if (teacher != null) teacher.close();
        StandIns.stop();
    }

    /** The teacher's side: enters the lesson's room and keeps what it is sent. */
    private void teacherEnters() throws Exception {
        teacher = new Socket("127.0.0.1", StandIns.classSocket.getPort());
        teacherOut = new OutputStreamWriter(teacher.getOutputStream(), StandardCharsets.UTF_8);
        final BufferedReader in = new BufferedReader(new InputStreamReader(teacher.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    teacherGot.add(JsonParser.parseString(line).getAsJsonObject());
                }
            } catch (Exception e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        teacherSends("client", "enterRoom", "\"" + LESSON + "\"");
    }

    private void teacherSends(String domain, String command, String contentJson) throws Exception {
        String user = "{\"username\":\"teacher" + TEACHER + "\",\"userID\":\"" + TEACHER + "\",\"usertype\":\"0\",\"usericon\":\"\"}";
        teacherOut.write("{\"domin\":\"" + domain + "\",\"command\":\"" + command + "\",\"content\":" + contentJson
                + ",\"user\":" + user + ",\"token\":\"" + TOKEN + "\"}\n");
        teacherOut.flush();
    }

    private boolean teacherGot(String command) {
        synchronized (teacherGot) {
            for (JsonObject m : teacherGot) {
                if (command.equals(m.get("command").getAsString())) return true;
            }
        }
        return false;
    }

    /** the red pixels of the board's layers */
    private static int redPixels(CloudBoardView board) {
        int n = 0;
        for (com.pelvano.libs.draws.ILayer layer : board.getLayers()) {
            android.graphics.Bitmap b = layer.screen();
            for (int x = 0; x < b.getWidth(); x++) {
                for (int y = 0; y < b.getHeight(); y++) {
                    int p = b.getPixel(x, y);
                    if (Color.alpha(p) > 100 && Color.red(p) > 150 && Color.green(p) < 100) n++;
                }
            }
        }
        return n;
    }

    /** the shapes on the page the student's board shows */
    private static int shapes() {
        int n = 0;
        for (ILayerData layer : CloudRoom.current.getCurrentBoard().getLayersData()) {
            n += layer.getShapes().length;
        }
        return n;
    }

    /** The lesson's room as the classroom gets it: the lesson, its teacher and students, and the class socket. */
    private static void lessonRoom() {
        Constants.DSTADDRESS = "127.0.0.1";
        Constants.DSTPORT = StandIns.classSocket.getPort();
        Constants.TOKEN = TOKEN;
        RoomUserInfo room = new RoomUserInfo();
        room.setLessonId(LESSON);
        room.setStartTime("2026-12-16 08:00:00");
        room.setEndTime("2026-12-16 09:00:00");
        room.setQqSign("");
        RoomUserInfo t = new RoomUserInfo();
        t.setId(TEACHER);
        t.setRealName("李老师");
        t.setType("T");
        room.setTeacher(t);
        RoomUserInfo me = new RoomUserInfo();
        me.setId(UserInfo.getUser().getId());
        me.setRealName("王小明");
        me.setType("A");
        room.getStudent().add(me);
        UserInfo.setRoomUserInfo(room);
        // the student's part in this one-to-one lesson
        UserInfo.getUser().setUserType("student_A");
    }

    /**
     * The student enters the lesson: the teacher sees the student come; the teacher's stroke is drawn on the student's
     * board, the teacher's eraser and pages too; granted the pen, the student's stroke goes to the teacher, and granted
     * the page, the student's page turn; the room's user list; leaving ends the room.
     */
    /**
     * From the app's start, logged in, the student enters the lesson (no screen of the app opens the classroom: the
     * lesson's room is handed to it as its entry would) while the teacher is in; returns when the teacher, the student's
     * IM client and the student's board are in the room.
     */
    private TestStudentBlackboardActivity enterLesson() throws Exception {
        MainFragmentActivity main = StudentSteps.startLoggedIn();
        teacherEnters();
        lessonRoom();
        Intent enter = new Intent(main, TestStudentBlackboardActivity.class);
        enter.putExtra("subject", "数学");
        enter.putExtra("mediaState", "0");
        classroom = Robolectric.buildActivity(TestStudentBlackboardActivity.class, enter).setup();
        TestStudentBlackboardActivity room = classroom.get();
        StandIns.frame();
        // the classroom binds ClassService; the host creates and binds it as the code asks
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        service = Robolectric.buildService(ClassService.class, new Intent(RuntimeEnvironment.getApplication(), ClassService.class)).create().bind();
        StandIns.waitFor(() -> CloudRoom.current != null && StandIns.classSocket.onlineUsers(TOKEN, "" + LESSON).size() == 3);
        return room;
    }

    /**
     * The student enters the lesson: the teacher sees the student come; the teacher's stroke is drawn on the student's
     * board, the teacher's eraser and pages too; granted the pen, the student's stroke goes to the teacher, and granted
     * the page, the student's page turn; the room's user list; leaving ends the room.
     */
    @Test
    public void teacherStrokeOnStudentBoardAndBack() throws Exception {
        final TestStudentBlackboardActivity room = enterLesson();
        final String me = String.valueOf(UserInfo.getUser().getId());

        teacherSends("draw", "pencil", "{\"path\":\"0.1,0.1,0.9,0.9\",\"color\":\"FF0000\"}");
        StandIns.waitFor(() -> shapes() == 1);
        StandIns.frame();
        CloudBoardView board = (CloudBoardView) room.findViewById(R.id.cloudvroard_view);
        System.out.println(StandIns.screenshot(room, "student-blackboard"));
        int red = redPixels(board);
        assertTrue(red > 100);

        // the teacher erases along the upper half of the stroke
        teacherSends("draw", "eraser", "\"0.1,0.1,0.5,0.5\"");
        StandIns.waitFor(() -> shapes() == 2);
        StandIns.screenshot(room, "student-blackboard-erased"); // (draws the screen)
        int left = redPixels(board);
        assertTrue(left > 0 && left < red * 2 / 3);

        // the teacher adds a page and goes back to the first: the student's page number follows
        final TextView pageCount = (TextView) room.findViewById(R.id.tb_page_size_tv);
        final TextView pageNo = (TextView) room.findViewById(R.id.tb_indexpage_ed);
        teacherSends("page", "add", "\"1\"");
        StandIns.waitFor(() -> "2".equals(pageCount.getText().toString()) && "2".equals(pageNo.getText().toString()));
        assertEquals(0, shapes());
        teacherSends("page", "goToPage", "\"0\"");
        StandIns.waitFor(() -> "1".equals(pageNo.getText().toString()));
        assertEquals(2, shapes());
        // a page inserted in the room: the page number typed but not sent shows the room's page again
        pageNo.setText("5");
        teacherSends("page", "insert", "\"2\"");
        StandIns.waitFor(() -> "1".equals(pageNo.getText().toString()));

        assertTrue(CloudRoom.current.getBoard().getToucher() == CloudRoom.current.viewToucher);
        teacherSends("auth", "control", "{\"userId\":\"" + me + "\",\"auth\":\"1\"}");
        // granted, the student takes the pen and tells its colour
        StandIns.waitFor(() -> teacherGot("color"));
        assertTrue(CloudRoom.current.getBoard().getToucher() == CloudRoom.current.drawToucher);
        long t0 = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20, MotionEvent.ACTION_UP, 120, 160, 0));
        StandIns.waitFor(() -> teacherGot("pencil"));
        // in thousandths of the board, in the colour of the student's pen (red, the first)
        JsonObject stroke = last("pencil").getAsJsonObject("content");
        assertEquals("FF0000", stroke.get("color").getAsString());
        assertTrue(stroke.get("path").getAsString().startsWith("0.020,0.012,"));

        // asking to turn the page (hand up): the teacher is asked, grants it, and the student's turn goes to the room
        room.findViewById(R.id.nextpage_bt).performClick();
        StandIns.waitFor(() -> teacherGot("gotoPageRequest"));
        assertEquals(me, last("gotoPageRequest").getAsJsonObject("content").get("userId").getAsString());
        teacherSends("auth", "gotoPage", "{\"userId\":\"" + me + "\",\"auth\":\"1\"}");
        StandIns.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> findText(d.getWindow().getDecorView(), "老师同意了翻页")));
        room.findViewById(R.id.nextpage_bt).performClick();
        StandIns.waitFor(() -> teacherGot("gotoPage"));
        assertEquals(2, last("gotoPage").get("content").getAsInt());
        // a page number past the last is refused: the typed number goes and no page turn is sent
        String pastLast = String.valueOf(CloudRoom.current.getPageCount() + 1);
        pageNo.setText(pastLast);
        pageNo.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(pastLast.equals(pageNo.getText().toString()));

        // the room's users: the teacher's name opens the list of the lesson's students
        room.findViewById(R.id.teacher_info_wrap).performClick();
        View users = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, ((android.widget.ListView) users.findViewById(R.id.roomuser_lv)).getAdapter().getCount());
        assertEquals("" + LESSON, ((TextView) users.findViewById(R.id.tv_class_id)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        // leaving: the student's client leaves the room, the teacher is told
        room.findViewById(R.id.test_room_btn_exit).performClick();
        StandIns.waitFor(() -> teacherGot("userOffline"));
        assertEquals(2, last("gotoPage").get("content").getAsInt());
        assertFalse(ImManager.getInstance().getClient().isInRoom());
        assertEquals(java.util.Arrays.asList("teacher" + TEACHER, "" + me), StandIns.classSocket.onlineUsers(TOKEN, "" + LESSON));
        assertTrue(teacherGot("allUsersOnline"));
    }

    /**
     * The teacher starts the class: the student joins the voice channel of the Agora stand-in and tells the room its
     * settings; the teacher switches the supplier to Tencent: the student tries it (TencentVideoManager has no video
     * engine in this build, so entering its room fails), answers that the switch failed and stays with Agora.
     */
    @Test
    public void startClassJoinsVoiceAndSwitchesSupplier() throws Exception {
        enterLesson();
        teacherSends("server", "startClass", "{\"totalTime\":\"3600\",\"supplier\":\"1\",\"videoType\":\"0\"}");
        StandIns.waitFor(() -> teacherGot("settinginfo"));
        assertEquals("1", CloudRoom.current.getUserState(UserInfo.getUser().getId()).getSupplier());


        teacherSends("system", "changeAudio", "{\"supplier\":\"2\",\"videoType\":\"0\"}");
        StandIns.waitFor(() -> teacherGot("changeAudioResponse"));
        JsonObject answer = last("changeAudioResponse").getAsJsonObject("content");
        assertEquals("2", answer.get("supplier").getAsString());
        assertEquals("0", answer.get("responseStatus").getAsString());
        assertEquals("学生端切换声道失败，请重试", answer.get("message").getAsString());
    }

    private JsonObject last(String command) {
        JsonObject found = null;
        synchronized (teacherGot) {
            for (JsonObject m : teacherGot) {
                if (command.equals(m.get("command").getAsString())) found = m;
            }
        }
        return found;
    }

    /**
     * The class socket is lost: the classroom says it reconnects; the server back, the student's IM client and board
     * are in the room again.
     */
    @Test
    public void lostSocketReconnects() throws Exception {
        enterLesson();
        int port = StandIns.classSocket.getPort();
        StandIns.classSocket.stop();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RoomDialog && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "正在重新连接…"));
        StandIns.classSocket = new ClassSocketServer();
        StandIns.classSocket.start(port);
        // the IM client and the board's room both come back
        final String me = String.valueOf(UserInfo.getUser().getId());
        StandIns.waitFor(() -> StandIns.classSocket.onlineUsers(TOKEN, "" + LESSON).containsAll(java.util.Arrays.asList("13800138000", me))
                && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ImManager.getInstance().getClient().isInRoom());
    }

    private static boolean findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (findText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}

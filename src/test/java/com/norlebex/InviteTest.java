package com.norlebex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlebex.activity.ClassRoomActivity;
import com.norlebex.activity.InvitedToClassroomActivity;
import com.norlebex.activity.LoadingActivity;
import com.norlebex.activity.LoginActivity;
import com.norlebex.activity.MainFragmentActivity;
import com.norlebex.server.ConnectionService;
import com.pelvano.libs.roomUitl.ClassService;
import com.pelvano.libs.ucpaas.common.Constants;
import com.yzx.api.ImTestAccess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inviting a friend into a lesson, from the classroom app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteTest {

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /** Splash, guide, log-in screen: logs the account in and returns the home screen. */
    static MainFragmentActivity logIn(String account) throws Exception {
        // the IM service as the Application starts it (Robolectric does not create started services by itself)
        ImTestAccess.reset();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ConnectionService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ConnectionService.class, started).create().startCommand(0, 1);
        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        final ViewPager guide = (ViewPager) loading.findViewById(R.id.viewpager);
        StandIns.waitFor(() -> guide.getAdapter() != null);
        guide.setCurrentItem(4);
        loading.findViewById(R.id.load_come_in).performClick();
        Intent next = shadowOf(loading).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.login_user_name)).setText(account);
        ((EditText) login.findViewById(R.id.login_user_pwd)).setText("pass1234");
        click(login.findViewById(R.id.login));
        final ShadowActivity shadow = shadowOf(login);
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        next = shadow.getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
    }

    /** A user's tap: xUtils drops a click that comes within 300 ms of the one before (as a double tap). */
    static void click(View view) throws InterruptedException {
        Thread.sleep(350);
        view.performClick();
    }

    /** The shown "go to class" button of the friend's row, or null. */
    static View goRoomButton(MainFragmentActivity main, String nickname) {
        StandIns.frame();
        ListView list = (ListView) main.findViewById(R.id.address_book_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.friend_item_tv_name);
            View button = row.findViewById(R.id.item_friend_fbt_go_room);
            if (name != null && nickname.equals(name.getText().toString()) && button.isShown()) return button;
        }
        return null;
    }

    String aUc;
    String bUc;
    ClassroomPeers.LineClient otherIm;

    /** teacherwang and studentli registered and friends; the other one's IM side is played by the test. */
    void twoFriends(String other) throws Exception {
        StandIns.start(null);
        // the ring tone (res/raw): Robolectric's media player plays what it is told the length of
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        aUc = ClassroomPeers.register("teacherwang", "13800000001");
        bUc = ClassroomPeers.register("studentli", "13800000002");
        ClassroomPeers.makeFriends("teacherwang", "studentli");
        otherIm = ClassroomPeers.im("studentli".equals(other) ? bUc : aUc);
    }

    /** teacherwang logs in and invites studentli from the address book: the ringing screen. */
    InvitedToClassroomActivity invite() throws Exception {
        MainFragmentActivity main = logIn("teacherwang");
        // the friend list (the assistant and studentli) and their online state come in
        StandIns.waitFor(() -> goRoomButton(main, "studentli") != null);
        goRoomButton(main, "studentli").performClick();
        final ShadowActivity shadow = shadowOf(main);
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        return Robolectric.buildActivity(InvitedToClassroomActivity.class, shadow.getNextStartedActivity()).setup().get();
    }

    static JsonObject answer(String keynote, JsonObject invite) {
        JsonObject o = new JsonObject();
        o.addProperty("keynote", keynote);
        o.addProperty("tokenId", invite.get("tokenId").getAsString());
        o.addProperty("module", "inviteModule");
        return o;
    }

    @After
    public void closeIm() throws Exception {
        if (otherIm != null) otherIm.close();
    }

    @Test
    public void inviterFriendAgrees() throws Exception {
        twoFriends("studentli");
        InvitedToClassroomActivity ringing = invite();
        String shown = StandIns.screenshot(ringing, "invite-ringing");
        assertTrue(shown, shown.contains("正在邀请对方进入课堂"));

        // studentli gets the invite through the IM and agrees
        JsonObject invite = ClassroomPeers.imNext(otherIm, "invite");
        assertEquals("teacherwang", invite.get("otherUserAccount").getAsString());
        ClassroomPeers.imSend(otherIm, aUc, answer("agreeInvite", invite));
        final ShadowActivity ringingShadow = shadowOf(ringing);
        StandIns.waitFor(() -> ringingShadow.peekNextStartedActivity() != null);
        Intent service = ringingShadow.getNextStartedService();
        assertEquals(ClassService.class.getName(), service.getComponent().getClassName());
        Intent room = ringingShadow.getNextStartedActivity();
        assertEquals(ClassRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("0", room.getStringExtra("msg1"));
        assertTrue(ringing.isFinishing());
        // the class socket's address comes from the API stand-in
        StandIns.waitFor(() -> Constants.DSTPORT == StandIns.classSocket.getPort());
        assertEquals("127.0.0.1", Constants.DSTADDRESS);
        assertEquals("classroom-socket-token", Constants.TOKEN);
    }

    /** The friend refuses: a notice, and its button closes the ringing screen. */
    @Test
    public void inviterFriendRefuses() throws Exception {
        twoFriends("studentli");
        InvitedToClassroomActivity ringing = invite();
        ClassroomPeers.imSend(otherIm, aUc, answer("refuseInvite", ClassroomPeers.imNext(otherIm, "invite")));
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("studentli拒绝了您的学习邀请", ((TextView) notice.findViewById(R.id.error_message)).getText().toString());
        notice.findViewById(R.id.error_sure).performClick();
        assertTrue(ringing.isFinishing());
        assertNull(shadowOf(ringing).getNextStartedActivity());
    }

    /** Nobody answers: after a minute the inviter cancels (IM and server record) and the screen closes. */
    @Test
    public void inviterGivesUpAfterAMinute() throws Exception {
        twoFriends("studentli");
        InvitedToClassroomActivity ringing = invite();
        ClassroomPeers.imNext(otherIm, "invite");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals("对方可能正在忙碌，建议您稍后再次尝试",
                ((TextView) ringing.findViewById(R.id.invited_room_tv_toast)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(23));
        ClassroomPeers.imNext(otherIm, "cancleInvite");
        StandIns.waitFor(ringing::isFinishing);
        // the next invite is not taken for a lesson under way
        assertFalse(MainFragmentActivity.isStartRoom);
        // studentli finds the missed invite among the friend messages
        assertTrue(StandIns.classroomApi.getMessages("studentli", "friend").stream()
                .anyMatch(m -> "邀请您上课，您未接听".equals(m.get("appendMessage"))));
    }

    /** studentli logs in; teacherwang (played by the test) invites: the ringing screen opens from the home screen. */
    InvitedToClassroomActivity incomingInvite() throws Exception {
        twoFriends("teacherwang");
        MainFragmentActivity main = logIn("studentli");
        StandIns.waitFor(() -> StandIns.im.isOnline(bUc));
        JsonObject invite = new JsonObject();
        invite.addProperty("module", "inviteModule");
        invite.addProperty("keynote", "invite");
        invite.addProperty("tokenId", "0123456789abcdef0123456789abcdef");
        invite.addProperty("lessonId", "20261216090000teacherwangstudentli");
        invite.addProperty("otherUserAccount", "teacherwang");
        invite.addProperty("otherUserHeaderIcon", "");
        invite.addProperty("otherUCSClientNumber", aUc);
        ClassroomPeers.imSend(otherIm, bUc, invite);
        final ShadowActivity shadow = shadowOf(main);
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertFalse(next.getBooleanExtra("msg1", true));
        return Robolectric.buildActivity(InvitedToClassroomActivity.class, next).setup().get();
    }

    /** An invite comes in through the IM: the ringing screen opens; accepting starts the class and tells the inviter. */
    @Test
    public void inviteeAgrees() throws Exception {
        InvitedToClassroomActivity ringing = incomingInvite();
        String shown = StandIns.screenshot(ringing, "invite-incoming");
        assertTrue(shown, shown.contains("teacherwang\n邀请你进入课堂"));

        click(ringing.findViewById(R.id.invited_room_fbt_accept));
        assertEquals("agreeInvite", ClassroomPeers.imNext(otherIm, "agreeInvite").get("keynote").getAsString());
        ShadowActivity ringingShadow = shadowOf(ringing);
        assertEquals(ClassService.class.getName(), ringingShadow.getNextStartedService().getComponent().getClassName());
        Intent room = ringingShadow.getNextStartedActivity();
        assertEquals(ClassRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("1", room.getStringExtra("msg1"));
        StandIns.waitFor(() -> Constants.DSTPORT == StandIns.classSocket.getPort());
    }

    /** The inviter gives up (cancel) while it rings here: the screen closes with a notice. */
    @Test
    public void inviterCancelsWhileRinging() throws Exception {
        InvitedToClassroomActivity ringing = incomingInvite();
        JsonObject cancel = new JsonObject();
        cancel.addProperty("module", "inviteModule");
        cancel.addProperty("keynote", "cancleInvite");
        cancel.addProperty("tokenId", "0123456789abcdef0123456789abcdef");
        ClassroomPeers.imSend(otherIm, bUc, cancel);
        StandIns.waitFor(ringing::isFinishing);
        assertEquals("teacherwang取消了对您的邀请", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ringing).getNextStartedActivity());
    }
}

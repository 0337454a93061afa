package com.norlebex;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlebex.activity.LoadingActivity;
import com.norlebex.activity.LoginActivity;
import com.norlebex.activity.MainFragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlebex.activity.ClassRoomActivity;
import com.norlebex.activity.InvitedToClassroomActivity;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** N18: inviting a friend into a lesson, from the classroom app's start. */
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
        login.findViewById(R.id.login).performClick();
        final ShadowActivity shadow = shadowOf(login);
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        next = shadow.getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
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

    @Test
    public void inviterFriendAgrees() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StandIns.start(null);
        // the ring tone (res/raw): Robolectric's media player plays what it is told the length of
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        String aUc = ClassroomPeers.register("teacherwang", "13800000001");
        String bUc = ClassroomPeers.register("studentli", "13800000002");
        ClassroomPeers.makeFriends("teacherwang", "studentli");
        ClassroomPeers.LineClient bIm = ClassroomPeers.im(bUc);
        MainFragmentActivity main = logIn("teacherwang");
        final ListView friends = (ListView) main.findViewById(R.id.address_book_list);
        // the friend list (the assistant and studentli) and their online state come in
        StandIns.waitFor(() -> goRoomButton(main, "studentli") != null);
        System.out.println(StandIns.screenshot(main, "invite-home"));
        goRoomButton(main, "studentli").performClick();
        final ShadowActivity shadow = shadowOf(main);
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        InvitedToClassroomActivity ringing = Robolectric.buildActivity(InvitedToClassroomActivity.class, next).setup().get();
        System.out.println(StandIns.screenshot(ringing, "invite-ringing"));

        // studentli gets the invite through the IM and agrees
        JsonObject invite = ClassroomPeers.imNext(bIm, "invite");
        assertEquals("teacherwang", invite.get("otherUserAccount").getAsString());
        JsonObject agree = new JsonObject();
        agree.addProperty("keynote", "agreeInvite");
        agree.addProperty("tokenId", invite.get("tokenId").getAsString());
        agree.addProperty("module", "inviteModule");
        ClassroomPeers.imSend(bIm, aUc, agree);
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
}

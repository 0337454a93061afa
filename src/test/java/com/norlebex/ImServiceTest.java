/*
 * Tests ConnectionService on its own: it is started through ClassroomSession, alice logs in
 * through the log-in screen, and an ImPeer plays bob. The test checks presence updates, an
 * outgoing invite and bob's agree answer, then destroys the service. A receiver on the application
 * collects "invite_message" broadcasts, so the answer is checked as the service hands it on. The
 * static maps mapstatus and map_InviteModel are read directly as shared state between the service
 * and the test.
 */
package com.norlebex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlebex.activity.InvitedToClassroomActivity;
import com.norlebex.activity.MainFragmentActivity;
import com.norlebex.myenum.InviteState;
import com.norlebex.server.ConnectionService;
import com.norlebex.userdata.InviteModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ConnectionService, the app's IM service on the yzx SDK stand-in and the IM server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImServiceTest {

    @After
    public void tearDown() {
        // Runs after each test, passed or failed.
        ClassroomSession.end();
    }

    private static String uc(String account) {
        // Client number from the classroom API's user record, used both for online checks and as
        // the ImPeer address.
        return StandIns.classroomApi.getUser(account).get("ucClientNumber");
    }

    private static String stateOf(ListView list, String name) {
        // Finds the address-book row whose name text matches and reads its state text; it returns
        // null when no such row is laid out, so the equals checks against constants stay false
        // until the row appears.
        View row = ClassroomSession.row(list, R.id.friend_item_tv_name, name);
        return row == null ? null : ((TextView) row.findViewById(R.id.friend_item_tv_state)).getText().toString();
    }

    /** Two users see each other come online, and an invite goes one way and its answer the other. */
    @Test
    public void twoUsersPresenceAndInvite() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        ClassroomSession.register("bob", "pw1234", "13800000002");
        ClassroomSession.post("relation/friendRelation", "userAccount", "bob", "friendAccount", "alice", "appendMessage", "", "state", "0");
        ClassroomSession.post("relation/acceptFriends", "userAccount", "alice", "friendAccount", "bob");
        // The controller is kept so the test can destroy the service at the end and check what
        // teardown does.
        ServiceController<ConnectionService> service = ClassroomSession.startImService();
        final List<Intent> invites = new ArrayList<>();
        // Every "invite_message" broadcast is appended to invites, which waitFor then polls.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                invites.add(intent);
            }
        }, new IntentFilter("invite_message"));
        MainFragmentActivity home = ClassroomSession.logIn(ClassroomSession.openLogin(), "alice", "pw1234");
        StandIns.waitFor(() -> StandIns.im.isOnline(uc("alice")));
        final ListView list = (ListView) home.findViewById(R.id.address_book_list);
        // the friends' states came from the IM server: bob is offline
        StandIns.waitFor(() -> ConnectionService.mapstatus.size() == 2);
        assertEquals("离线", stateOf(list, "bob"));

        try (ImPeer bob = new ImPeer(uc("bob"))) {
            // bob comes online and tells alice: she sees him online
            bob.send(uc("alice"), "{\"module\":\"loginModule\",\"keynote\":\"ucsLogin\",\"otherUCSClientNumber\":\"" + uc("bob") + "\"}");
            StandIns.waitFor(() -> "在线".equals(stateOf(list, "bob")));

            // alice invites bob to class: his state is asked, the invite goes to him, and her waiting screen opens
            ClassroomSession.click(ClassroomSession.row(list, R.id.friend_item_tv_name, "bob").findViewById(R.id.item_friend_fbt_go_room));
            // Other messages the service sends before the invite, such as the state query, are
            // passed over.
            JsonObject invite = bob.nextMessage("invite");
            assertEquals("invite", invite.get("keynote").getAsString());
            assertEquals("alice", invite.get("otherUserAccount").getAsString());
            assertEquals(uc("alice"), invite.get("otherUCSClientNumber").getAsString());
            final ShadowActivity shadow = shadowOf(home);
            StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
            Intent waiting = shadow.getNextStartedActivity();
            assertEquals(InvitedToClassroomActivity.class.getName(), waiting.getComponent().getClassName());
            // The default false makes a missing extra fail; true marks the inviting side, the
            // reverse of HomeTest's received invite.
            assertTrue(waiting.getBooleanExtra("msg1", false));
            InviteModel sent = (InviteModel) waiting.getBundleExtra("msg2").getSerializable("model");
            // The token in the IM message and in the screen's model match, so both refer to the
            // same invite.
            assertEquals(invite.get("tokenId").getAsString(), sent.tokenId);

            // bob agrees: the service hands the answer to the screens
            String token = invite.get("tokenId").getAsString();
            // The agree answer reuses the invite's token, which is how the service links it to the
            // pending invite.
            bob.send(uc("alice"), "{\"module\":\"inviteModule\",\"keynote\":\"agreeInvite\",\"tokenId\":\"" + token + "\"}");
            StandIns.waitFor(() -> !invites.isEmpty());
            InviteModel answer = (InviteModel) invites.get(0).getSerializableExtra("model");
            assertEquals(InviteState.Invite_agreeInvite, answer.keynote);
            assertEquals(token, answer.tokenId);
            // The invite stays recorded under its token after the agreement.
            assertTrue(ConnectionService.map_InviteModel.containsKey(token));
        }

        // the service stopped: alice is offline
        service.destroy();
        // Destroying the service takes alice offline on the IM server and, as the next check
        // shows, empties the invite map.
        StandIns.waitFor(() -> !StandIns.im.isOnline(uc("alice")));
        assertTrue(ConnectionService.map_InviteModel.isEmpty());
    }
}

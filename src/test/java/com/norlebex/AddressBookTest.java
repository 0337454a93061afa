/*
 * Exercises the address book tab of MainFragmentActivity against the server and an ImPeer
 * connection. It covers friend rows and their online text, the ad banner, the search box, deleting
 * a friend and accepting a request from the list. Friendships are set up over the API with
 * befriend() before alice signs in, so the list has rows as soon as the tab loads. uc() and
 * stateOf() read back a user's ucClientNumber and a row's state text. Every test begins with
 * StandIns.start(null) and registered users.
 */
package com.norlebex;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlebex.activity.AdvertisementInfoActivity;
import com.norlebex.activity.MainFragmentActivity;
import com.norlebex.view.MyGallery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address book tab (AddressBookFragment): friends and their online state, the ad banner, search, delete, accept. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddressBookTest {

    /**
     * Runs after each test, pass or fail, so the ImPeer-free session state of one test does not
     * reach the next.
     */
    @After
    public void tearDown() {
        ClassroomSession.end();
    }

    /**
     * Looks up the account's ucClientNumber on the server. IM messages and ImPeer address users by
     * this number, not by account.
     */
    private static String uc(String account) {
        return StandIns.classroomApi.getUser(account).get("ucClientNumber");
    }

    /**
     * Sends a request from a to b with an empty note, then has b accept it. The accept comes
     * second because it answers the request made first.
     */
    private static void befriend(String a, String b) throws Exception {
        ClassroomSession.post("relation/friendRelation", "userAccount", a, "friendAccount", b, "appendMessage", "", "state", "0");
        ClassroomSession.post("relation/acceptFriends", "userAccount", b, "friendAccount", a);
    }

    /**
     * Returns null when no row has that name, so a wait on the state text just keeps polling until
     * the row appears.
     */
    private static String stateOf(ListView list, String name) {
        View row = ClassroomSession.row(list, R.id.friend_item_tv_name, name);
        return row == null ? null : ((TextView) row.findViewById(R.id.friend_item_tv_state)).getText().toString();
    }

    /** The friends from the server with their IM state as it changes; the banner's ad opens its page. */
    @Test
    public void friendsOnlineStateAndBanner() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        ClassroomSession.register("bob", "pw1234", "13800000002");
        befriend("bob", "alice");
        // try-with-resources closes bob's IM connection even when an assertion inside fails.
        try (ImPeer bob = new ImPeer(uc("bob"))) {
            MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
            final ListView list = (ListView) home.findViewById(R.id.address_book_list);
            // Bob shows online because his ImPeer is connected under his number before alice signs
            // in.
            StandIns.waitFor(() -> "在线".equals(stateOf(list, "bob")));
            // The assistant has no connection in this test, so its row reads offline.
            assertEquals("离线", stateOf(list, "啊哦助手"));
            // an online friend can be invited to class
            assertEquals(View.VISIBLE, ClassroomSession.row(list, R.id.friend_item_tv_name, "bob").findViewById(R.id.item_friend_fbt_go_room).getVisibility());
            // the friends are told that alice came online
            JsonObject hello = bob.nextMessage();
            // The notice is JSON, with keynote ucsLogin and alice's own number in
            // otherUCSClientNumber.
            assertEquals("ucsLogin", hello.get("keynote").getAsString());
            assertEquals(uc("alice"), hello.get("otherUCSClientNumber").getAsString());

            // bob says he quits: he shows offline
            bob.send(uc("alice"), "{\"module\":\"loginModule\",\"keynote\":\"ucsQuit\",\"otherUCSClientNumber\":\"" + uc("bob") + "\"}");
            StandIns.waitFor(() -> "离线".equals(stateOf(list, "bob")));
            // The invite-to-class button follows the state: visible while bob is online, gone once
            // he is offline.
            assertEquals(View.GONE, ClassroomSession.row(list, R.id.friend_item_tv_name, "bob").findViewById(R.id.item_friend_fbt_go_room).getVisibility());

            // the banner holds the two ads of the server, with a dot each; the first one links to its page
            final MyGallery banner = (MyGallery) home.findViewById(R.id.address_book_mygallery);
            StandIns.waitFor(() -> banner.getAdapter() != null);
            // The advertising layout holds one dot per ad, so a count of 2 matches the server's
            // two ads.
            assertEquals(2, ((LinearLayout) home.findViewById(R.id.address_book_ll_advertising)).getChildCount());
            System.out.println(StandIns.screenshot(home, "address-book"));
            // the banner moves on by itself; its positions wrap onto the ads
            int first = banner.getSelectedItemPosition() - banner.getSelectedItemPosition() % 2;
            banner.performItemClick(banner.getSelectedView(), first, first);
            Intent ad = shadowOf(home).getNextStartedActivity();
            assertEquals(AdvertisementInfoActivity.class.getName(), ad.getComponent().getClassName());
            // The page address reaches AdvertisementInfoActivity in the msg1 extra.
            assertEquals("http://www.classroom-api.example/uuroom/files/ad_invite.html", ad.getStringExtra("msg1"));
            // the second ad has no link
            banner.performItemClick(banner.getSelectedView(), first + 1, first + 1);
            // The earlier intent was already taken, so a non-null result here could only come from
            // this click.
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    /** Typing into the search box narrows the list to the matching friends. */
    @Test
    public void searchFilter() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        ClassroomSession.register("bob", "pw1234", "13800000002");
        ClassroomSession.register("bella", "pw1234", "13800000003");
        befriend("bob", "alice");
        befriend("bella", "alice");
        MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
        final ListView list = (ListView) home.findViewById(R.id.address_book_list);
        // Three rows: the assistant plus bob and bella.
        StandIns.waitFor(() -> ClassroomSession.texts(list, R.id.friend_item_tv_name).size() == 3);
        EditText search = (EditText) home.findViewById(R.id.address_book_cledit_search);
        search.setText("b");
        // Filtering follows each text change at once, so the list is read without waiting. The
        // assistant's name has no "b", so its row drops out.
        assertEquals(Arrays.asList("bob", "bella"), ClassroomSession.texts(list, R.id.friend_item_tv_name));
        search.setText("bel");
        assertEquals(Arrays.asList("bella"), ClassroomSession.texts(list, R.id.friend_item_tv_name));
        search.setText("");
        // Clearing the box brings every row back, with the assistant first.
        assertEquals(Arrays.asList("啊哦助手", "bob", "bella"), ClassroomSession.texts(list, R.id.friend_item_tv_name));
    }

    /** Delete a friend (not the assistant), and accept a request from the list. */
    @Test
    public void deleteAndAcceptFriend() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        ClassroomSession.register("bob", "pw1234", "13800000002");
        ClassroomSession.register("carol", "pw1234", "13800000003");
        befriend("bob", "alice");
        // Carol only sends a request and no accept follows, so her request stays unanswered.
        ClassroomSession.post("relation/friendRelation", "userAccount", "carol", "friendAccount", "alice", "appendMessage", "hi", "state", "0");
        MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
        final ListView list = (ListView) home.findViewById(R.id.address_book_list);
        // Three rows: the assistant, bob, and carol, whose unanswered request still gives her a
        // row.
        StandIns.waitFor(() -> ClassroomSession.texts(list, R.id.friend_item_tv_name).size() == 3);

        // the assistant can't be deleted
        ClassroomSession.click(ClassroomSession.row(list, R.id.friend_item_tv_name, "啊哦助手").findViewById(R.id.right_holder));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您不能删除啊哦助手", ((TextView) dialog.findViewById(R.id.error_message)).getText().toString());
        // The error dialog is dismissed before bob's row is clicked.
        ClassroomSession.click(dialog.findViewById(R.id.error_sure));

        // bob can
        ClassroomSession.click(ClassroomSession.row(list, R.id.friend_item_tv_name, "bob").findViewById(R.id.right_holder));
        dialog = ShadowDialog.getLatestDialog();
        ClassroomSession.click(dialog.findViewById(R.id.delete_friend_sure));
        StandIns.waitFor(() -> ClassroomSession.row(list, R.id.friend_item_tv_name, "bob") == null);
        // Deleting removes the relation in both directions on the server.
        assertNull(StandIns.classroomApi.getRelation("alice", "bob"));
        assertNull(StandIns.classroomApi.getRelation("bob", "alice"));

        // carol asked: her row has the add button; adding her back makes both friends
        View carol = ClassroomSession.row(list, R.id.friend_item_tv_name, "carol");
        // Carol's row shows the add button because she asked and alice has not answered yet.
        assertEquals(View.VISIBLE, carol.findViewById(R.id.item_friend_fbt_add_friend).getVisibility());
        ClassroomSession.click(carol.findViewById(R.id.item_friend_fbt_add_friend));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_friend_edit)).setText("ok");
        ClassroomSession.click(dialog.findViewById(R.id.add_friend_sure));
        // Adding back someone who asked sets both directions to "0", which the next line confirms.
        StandIns.waitFor(() -> "0".equals(StandIns.classroomApi.getRelation("alice", "carol")));
        assertEquals("0", StandIns.classroomApi.getRelation("carol", "alice"));
        StandIns.waitFor(() -> "已添加为好友".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNotNull(home);
    }
}

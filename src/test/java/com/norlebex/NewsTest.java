/*
 * Covers the news tab for friend requests, system messages and missed invites. The first test has
 * three users send alice requests, then accepts one, refuses one, deletes one, switches to system
 * messages and clears all friend messages. After each step it checks the row text, the server's
 * relations and messages, and the unread badge on the tab. The second test makes alice and bob
 * friends and has bob send two invites before she logs in. It then checks that call back sends bob
 * an IM invite and opens the waiting screen, and that ignoring the other clears the badge. The
 * helpers badge and state read what a tab or a row currently shows, and the assertions poll with
 * StandIns.waitFor because every action completes over HTTP on the main looper.
 */
package com.norlebex;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norlebex.activity.MainFragmentActivity;
import com.norlebex.fragment.NewsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The news tab (NewsFragment): friend requests and system messages, accept, refuse, delete, clear, unread count. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {

    @After
    public void tearDown() {
        ClassroomSession.end();
    }

    /** the number on a tab's badge, "" when it shows none */
    private static String badge(View tab) {
        // Only the first TextView child counts. A hidden one, or a tab with none, gives "", and
        // that empty string is how no unread count appears in the assertions.
        ViewGroup g = (ViewGroup) tab;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof TextView) {
                return g.getChildAt(i).getVisibility() == View.VISIBLE ? ((TextView) g.getChildAt(i)).getText().toString() : "";
            }
        }
        return "";
    }

    private static String state(ListView list, String name) {
        // Finds the row whose name text equals the given name and returns its state label, so a
        // change of row order does not break the lookup.
        return ((TextView) ClassroomSession.row(list, R.id.item_news_tv_name, name).findViewById(R.id.item_news_tv_state)).getText().toString();
    }

    @Test
    public void requestsAcceptRefuseDeleteClear() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        // Each of the three users sends alice a request whose message is a fixed prefix plus the
        // user's name, with state "0".
        for (String[] u : new String[][] { { "carol", "13800000003" }, { "dave", "13800000004" }, { "erin", "13800000005" } }) {
            ClassroomSession.register(u[0], "pw1234", u[1]);
            ClassroomSession.post("relation/friendRelation", "userAccount", u[0], "friendAccount", "alice", "appendMessage", "我是" + u[0], "state", "0");
        }
        final MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
        final View tab = home.findViewById(R.id.main_tab_news);
        // the count of the log-in reply is on the tab at once
        assertEquals("3", badge(tab));

        ClassroomSession.click(tab);
        final ListView list = (ListView) home.findViewById(R.id.news_list_friend_request);
        StandIns.waitFor(() -> ClassroomSession.texts(list, R.id.item_news_tv_name).size() == 3);
        // Rows come newest first, so the order is the reverse of how the requests were sent.
        assertEquals(Arrays.asList("erin", "dave", "carol"), ClassroomSession.texts(list, R.id.item_news_tv_name));
        assertEquals(Arrays.asList("我是erin", "我是dave", "我是carol"), ClassroomSession.texts(list, R.id.item_news_tv_content));
        View carol = ClassroomSession.row(list, R.id.item_news_tv_name, "carol");
        assertEquals("同意", ((TextView) carol.findViewById(R.id.item_news_fbt_left)).getText().toString());
        assertEquals("拒绝", ((TextView) carol.findViewById(R.id.item_news_fbt_right)).getText().toString());
        // Prints the screen's texts and saves a screenshot for inspection.
        System.out.println(StandIns.screenshot(home, "news-requests"));

        // accept carol: friends on the server, the row says so, one less unread
        ClassroomSession.click(carol.findViewById(R.id.item_news_fbt_left));
        // Accepting goes to the server and back, so the looper runs until the badge drops from 3
        // to 2.
        StandIns.waitFor(() -> "2".equals(badge(tab)));
        // The accepted relation exists both ways with state "0".
        assertEquals("0", StandIns.classroomApi.getRelation("alice", "carol"));
        assertEquals("0", StandIns.classroomApi.getRelation("carol", "alice"));
        assertEquals("已同意", state(list, "carol"));
        // The row's unread marker is hidden once the request is handled.
        assertEquals(View.GONE, ClassroomSession.row(list, R.id.item_news_tv_name, "carol").findViewById(R.id.item_news_ll_unread).getVisibility());

        // refuse dave: no relation left
        ClassroomSession.click(ClassroomSession.row(list, R.id.item_news_tv_name, "dave").findViewById(R.id.item_news_fbt_right));
        StandIns.waitFor(() -> "1".equals(badge(tab)));
        assertEquals("已拒绝", state(list, "dave"));
        // After a refusal the server holds no relation at all between alice and dave.
        assertEquals(null, StandIns.classroomApi.getRelation("alice", "dave"));

        // delete dave's message
        ClassroomSession.click(ClassroomSession.row(list, R.id.item_news_tv_name, "dave").findViewById(R.id.right_holder));
        // The delete icon opens a confirm dialog, and nothing is removed until its confirm button
        // is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("删除消息", ((TextView) dialog.findViewById(R.id.delete_friend_tv_title)).getText().toString());
        ClassroomSession.click(dialog.findViewById(R.id.delete_friend_sure));
        StandIns.waitFor(() -> ClassroomSession.texts(list, R.id.item_news_tv_name).size() == 2);
        assertEquals(Arrays.asList("erin", "carol"), ClassroomSession.texts(list, R.id.item_news_tv_name));
        // Only dave's message goes, and the server still holds erin's and carol's.
        assertEquals(2, StandIns.classroomApi.getMessages("alice", "friend").size());

        // the system messages: the welcome
        ClassroomSession.click(home.findViewById(R.id.news_layout_system_message));
        final ListView system = (ListView) home.findViewById(R.id.news_list_system_message);
        // A fresh account has one system message, the welcome.
        StandIns.waitFor(() -> ClassroomSession.texts(system, R.id.item_news_tv_content).size() == 1);
        assertTrue(ClassroomSession.texts(system, R.id.item_news_tv_content).get(0).startsWith("欢迎使用啊哦教室"));
        // The two lists share the tab, and showing the system list hides the friend list.
        assertEquals(View.GONE, list.getVisibility());

        // clear all friend messages from the title button
        ClassroomSession.click(home.findViewById(R.id.news_layout_friend_request));
        // The right-hand button of the title clears the friend messages after a confirm dialog.
        ClassroomSession.click(home.findViewById(R.id.main_fragment_ac_tv_right));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否删除所有好友消息记录？", ((TextView) dialog.findViewById(R.id.delete_friend_tv_message)).getText().toString());
        ClassroomSession.click(dialog.findViewById(R.id.clear_message_sure));
        StandIns.waitFor(() -> ClassroomSession.texts(list, R.id.item_news_tv_name).isEmpty());
        // No unread messages remain, so the badge text is hidden and badge returns "".
        assertEquals("", badge(tab));
        assertEquals(Collections.emptyList(), StandIns.classroomApi.getMessages("alice", "friend"));
        // Clearing friend messages leaves the system message on the server.
        assertEquals(1, StandIns.classroomApi.getMessages("alice", "system").size());
    }

    /** A missed invite under News: "call back" invites the friend again; "ignore" marks it. */
    @Test
    public void missedInviteCallBackAndIgnore() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        ClassroomSession.register("bob", "pw1234", "13800000002");
        // Bob requests and alice accepts, so they are friends before the invites.
        ClassroomSession.post("relation/friendRelation", "userAccount", "bob", "friendAccount", "alice", "appendMessage", "", "state", "0");
        ClassroomSession.post("relation/acceptFriends", "userAccount", "alice", "friendAccount", "bob");
        // bob invited alice twice while she was away
        ClassroomSession.post("relation/sendUcpaas", "userAccount", "bob", "friendAccount", "alice");
        ClassroomSession.post("relation/sendUcpaas", "userAccount", "bob", "friendAccount", "alice");
        String bobUc = StandIns.classroomApi.getUser("bob").get("ucClientNumber");
        try (ImPeer bob = new ImPeer(bobUc)) {
            final MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
            final View tab = home.findViewById(R.id.main_tab_news);
            // The badge counts only the two invites, because the friend request was accepted
            // before log-in.
            assertEquals("2", badge(tab));
            // the friends' states are known before alice acts
            StandIns.waitFor(() -> com.norlebex.server.ConnectionService.mapstatus.size() == 2);
            ClassroomSession.click(tab);
            final ListView list = (ListView) home.findViewById(R.id.news_list_friend_request);
            // the two missed invites, newest first, over bob's accepted request
            StandIns.waitFor(() -> ClassroomSession.texts(list, R.id.item_news_tv_name).size() == 3);
            // Takes the second row and checks that it carries the call-back and ignore buttons.
            View first = list.getChildAt(1);
            assertEquals("回拨", ((TextView) first.findViewById(R.id.item_news_fbt_left)).getText().toString());
            assertEquals("忽略", ((TextView) first.findViewById(R.id.item_news_fbt_right)).getText().toString());

            // call back: bob is online, so the invite goes to him and the waiting screen opens
            ClassroomSession.click(first.findViewById(R.id.item_news_fbt_left));
            // Bob's peer waits for a message with keynote invite and checks that it names alice as
            // the other account.
            assertEquals("alice", bob.nextMessage("invite").get("otherUserAccount").getAsString());
            final org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(home);
            // The waiting screen starts asynchronously. peekNextStartedActivity leaves the intent
            // queued, so the next line can still take it.
            StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
            assertEquals(com.norlebex.activity.InvitedToClassroomActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            // Calling back counts as handling the invite, so one unread remains.
            assertEquals("1", badge(tab));

            // ignore the other
            ClassroomSession.click(list.getChildAt(2).findViewById(R.id.item_news_fbt_right));
            // After the ignore no unread remains and the badge is hidden.
            StandIns.waitFor(() -> "".equals(badge(tab)));
            // The server keeps the three friend messages in its own order with messageIsRead
            // values "1", "3" and "4", one for each way a message was handled here.
            assertEquals(Arrays.asList("1", "3", "4"), Arrays.asList(StandIns.classroomApi.getMessages("alice", "friend").get(0).get("messageIsRead"),
                    StandIns.classroomApi.getMessages("alice", "friend").get(1).get("messageIsRead"),
                    StandIns.classroomApi.getMessages("alice", "friend").get(2).get("messageIsRead")));
        }
    }
}

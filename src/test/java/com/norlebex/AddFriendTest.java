/*
 * Walks a friend request end to end. Alice searches by account in AddFriendActivity and sends a
 * request with a note; then bob signs in on the same device and accepts it from the News tab. The
 * server's relation values, read from StandIns.classroomApi, are checked after the request and
 * again after acceptance. Both users' address books are checked last. Switching users goes through
 * ClassroomSession.logOut() and logIn(), so one test covers both sides.
 */
package com.norlebex;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlebex.activity.AddFriendActivity;
import com.norlebex.activity.MainFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AddFriendActivity: search by account, send a request with a note; the other user accepts it under News. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddFriendTest {

    /**
     * Runs even when the test fails, so the session ended here does not leak into later tests.
     */
    @After
    public void tearDown() {
        ClassroomSession.end();
    }

    @Test
    public void searchRequestAndAccept() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        ClassroomSession.register("bob", "pw1234", "13800000002");
        MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
        // The home screen's right-hand title view is what opens AddFriendActivity.
        ClassroomSession.click(home.findViewById(R.id.main_fragment_ac_tv_right));
        Intent open = shadowOf(home).getNextStartedActivity();
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, open).setup().get();

        // nothing typed: no search
        ClassroomSession.click(add.findViewById(R.id.add_friend_fbt_search));
        // Read without waiting, because the empty-keyword check answers at once, before any
        // request is made.
        assertEquals("查询关键字不能为空", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // nobody of that name
        ((EditText) add.findViewById(R.id.add_friend_cledit)).setText("zed");
        ClassroomSession.click(add.findViewById(R.id.add_friend_fbt_search));
        // String.valueOf turns a missing toast into "null" instead of throwing, so the wait can
        // poll before this toast replaces the previous one.
        StandIns.waitFor(() -> "没有查找到相关好友记录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        ((EditText) add.findViewById(R.id.add_friend_cledit)).setText("bob");
        ClassroomSession.click(add.findViewById(R.id.add_friend_fbt_search));
        final ListView found = (ListView) add.findViewById(R.id.add_friend_list);
        // Waits for a list of exactly one row, bob. This shows the list was refilled from the
        // search, not merely that bob appears in it.
        StandIns.waitFor(() -> ClassroomSession.texts(found, R.id.item_add_friend_tv_name).equals(Collections.singletonList("bob")));
        assertEquals("找到1个相关用户", ((TextView) add.findViewById(R.id.add_friend_tv_search_result)).getText().toString());
        System.out.println(StandIns.screenshot(add, "add-friend"));
        // row() finds the item whose name view reads bob, and the add button is clicked inside
        // that row.
        ClassroomSession.click(ClassroomSession.row(found, R.id.item_add_friend_tv_name, "bob").findViewById(R.id.add_friend_fbt_add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_friend_edit)).setText("我是alice");
        ClassroomSession.click(dialog.findViewById(R.id.add_friend_sure));
        StandIns.waitFor(() -> "好友请求已发送，等待对方验证".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After the request, the server's relation from alice to bob reads "3"; only this
        // direction is checked here.
        assertEquals("3", StandIns.classroomApi.getRelation("alice", "bob"));
        add.finish();

        // bob logs in on this device: alice's request is under News, with her note
        MainFragmentActivity bobHome = ClassroomSession.logIn(ClassroomSession.logOut(), "bob", "pw1234");
        ClassroomSession.click(bobHome.findViewById(R.id.main_tab_news));
        final ListView news = (ListView) bobHome.findViewById(R.id.news_list_friend_request);
        StandIns.waitFor(() -> ClassroomSession.texts(news, R.id.item_news_tv_name).equals(Collections.singletonList("alice")));
        // The request row carries the note typed into the dialog above.
        assertEquals(Arrays.asList("我是alice"), ClassroomSession.texts(news, R.id.item_news_tv_content));
        ClassroomSession.click(ClassroomSession.row(news, R.id.item_news_tv_name, "alice").findViewById(R.id.item_news_fbt_left));
        // Accepting sets bob-to-alice to "0", and the next line shows alice-to-bob, which was "3"
        // before, now reads "0" as well.
        StandIns.waitFor(() -> "0".equals(StandIns.classroomApi.getRelation("bob", "alice")));
        assertEquals("0", StandIns.classroomApi.getRelation("alice", "bob"));

        // bob's address book holds alice now, and alice's bob
        ClassroomSession.click(bobHome.findViewById(R.id.main_tab_address_book));
        final ListView friends = (ListView) bobHome.findViewById(R.id.address_book_list);
        StandIns.waitFor(() -> ClassroomSession.texts(friends, R.id.friend_item_tv_name).contains("alice"));
        // Alice's list is read right after she signs back in, with no tab click. It is awaited
        // because her friends arrive after sign-in.
        MainFragmentActivity aliceHome = ClassroomSession.logIn(ClassroomSession.logOut(), "alice", "pw1234");
        final ListView aliceFriends = (ListView) aliceHome.findViewById(R.id.address_book_list);
        StandIns.waitFor(() -> ClassroomSession.texts(aliceFriends, R.id.friend_item_tv_name).contains("bob"));
    }
}

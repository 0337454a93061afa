/*
 * Drives the home screen through Robolectric against the local servers that StandIns starts. Each
 * test registers accounts, opens the home screen for alice and waits until the IM server reports
 * her client number online before it acts. The first test switches the three tabs. The second
 * sends invite messages from raw ImPeer clients and reads the app's answers. The third logs in a
 * second client with alice's own number and follows the dialog that results. Peers address the app
 * by the number that uc looks up, and tearDown ends the session after every test.
 */
package com.norlebex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlebex.activity.AddFriendActivity;
import com.norlebex.activity.InvitedToClassroomActivity;
import com.norlebex.activity.LoginActivity;
import com.norlebex.activity.MainFragmentActivity;
import com.norlebex.fragment.AddressBookFragment;
import com.norlebex.fragment.MeFragment;
import com.norlebex.fragment.NewsFragment;
import com.norlebex.userdata.InviteModel;
import com.norlebex.userdata.LoginData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The classroom app's home (MainFragmentActivity) with its three tabs and the IM events it handles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @After
    public void tearDown() {
        // Runs after each test, passed or failed, so the next test's StandIns.start and register
        // calls begin from an ended session.
        ClassroomSession.end();
    }

    private static String uc(String account) {
        // The client number in the classroom API's user record: the IM server tracks online state
        // by it, and ImPeer logs in and sends to it, so the account must already be registered.
        return StandIns.classroomApi.getUser(account).get("ucClientNumber");
    }

    /** The three tabs switch, each with its title and its title button; the IM log-in reaches the IM server. */
    @Test
    public void tabsSwitchAndImLogin() throws Exception {
        // Servers come up first, because register and start both go through them.
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
        // the home broadcast "user_login" with the token; the IM service logged in with it
        StandIns.waitFor(() -> StandIns.im.isOnline(uc("alice")));

        // The three fragments are looked up once and the same instances are checked after every
        // click; each tab switch therefore shows and hides them rather than replacing them.
        AddressBookFragment book = (AddressBookFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_address_book);
        NewsFragment news = (NewsFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_news);
        MeFragment me = (MeFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_me);
        // The title and its button are shared by all tabs, and only their text and visibility
        // change per tab.
        TextView title = (TextView) home.findViewById(R.id.main_fragment_ac_tv_title);
        TextView right = (TextView) home.findViewById(R.id.main_fragment_ac_tv_right);
        // Passing shown as the assertion message makes a failure print what was on screen.
        String shown = StandIns.screenshot(home, "home-address-book");
        assertTrue(shown, shown.contains("啊哦助手"));
        assertTrue(book.isVisible() && news.isHidden() && me.isHidden());
        assertEquals("通讯录", title.getText().toString());
        assertEquals("添加好友", right.getText().toString());
        assertTrue(home.findViewById(R.id.main_tab_address_book).isSelected());

        ClassroomSession.click(home.findViewById(R.id.main_tab_news));
        // Waits for the switch to finish before the title and selection state are read.
        StandIns.waitFor(news::isVisible);
        assertTrue(news.isVisible() && book.isHidden() && me.isHidden());
        assertEquals("消息", title.getText().toString());
        assertEquals("清空", right.getText().toString());
        assertTrue(home.findViewById(R.id.main_tab_news).isSelected());
        // Only the current tab stays selected; the previous one is cleared.
        assertFalse(home.findViewById(R.id.main_tab_address_book).isSelected());

        ClassroomSession.click(home.findViewById(R.id.main_tab_me));
        StandIns.waitFor(me::isVisible);
        assertTrue(book.isHidden() && news.isHidden());
        assertEquals("我", title.getText().toString());
        // On this tab the title button is removed from layout (GONE), not merely blanked.
        assertEquals(View.GONE, right.getVisibility());

        // back on the address book the title button opens "add friend"
        ClassroomSession.click(home.findViewById(R.id.main_tab_address_book));
        StandIns.waitFor(book::isVisible);
        ClassroomSession.click(right);
        // getNextStartedActivity consumes the recorded intent, so a later call would not see it
        // again.
        assertEquals(AddFriendActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static String invite(String from, String tokenId) {
        // Builds the JSON the invite module sends. tokenId identifies the invite and is echoed
        // back in every answer. lessonId is a fixed digit prefix followed by the sender's account,
        // e.g. invite("carol", "token-carol") ends lessonId with "carol". otherUCSClientNumber
        // calls uc, so from must be registered.
        return "{\"module\":\"inviteModule\",\"keynote\":\"invite\",\"tokenId\":\"" + tokenId + "\",\"lessonId\":\"20261216" + from
                + "\",\"otherUserAccount\":\"" + from + "\",\"otherUserHeaderIcon\":\"\",\"otherUCSClientNumber\":\"" + uc(from) + "\"}";
    }

    /** An invite from a stranger is answered "not a friend"; one from a friend opens the invited screen; then "busy". */
    @Test
    public void incomingInvites() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        ClassroomSession.register("bob", "pw1234", "13800000002");
        // carol is registered but never befriended, which gives the stranger case.
        ClassroomSession.register("carol", "pw1234", "13800000003");
        // bob requests alice and she accepts, so the two are friends before alice logs in.
        ClassroomSession.post("relation/friendRelation", "userAccount", "bob", "friendAccount", "alice", "appendMessage", "", "state", "0");
        ClassroomSession.post("relation/acceptFriends", "userAccount", "alice", "friendAccount", "bob");
        MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
        StandIns.waitFor(() -> StandIns.im.isOnline(uc("alice")));
        final ShadowActivity shadow = shadowOf(home);

        // Each peer logs in under that account's client number, and try-with-resources closes both
        // sockets when the block ends.
        try (ImPeer carol = new ImPeer(uc("carol")); ImPeer bob = new ImPeer(uc("bob"))) {
            carol.send(uc("alice"), invite("carol", "token-carol"));
            JsonObject answer = carol.nextMessage();
            assertEquals("isNotFriend", answer.get("keynote").getAsString());
            // The reply carries the stranger's tokenId, which lets the sender match it to its
            // invite.
            assertEquals("token-carol", answer.get("tokenId").getAsString());
            // peek does not consume, and null here means the stranger's invite opened no screen.
            assertNull(shadow.peekNextStartedActivity());

            bob.send(uc("alice"), invite("bob", "token-bob"));
            // Polls with peek and then takes the intent with get, so the wait itself consumes
            // nothing.
            StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
            Intent invited = shadow.getNextStartedActivity();
            assertEquals(InvitedToClassroomActivity.class.getName(), invited.getComponent().getClassName());
            // The default true is the opposite of the expected value, so a missing extra fails;
            // false marks the invited side.
            assertFalse(invited.getBooleanExtra("msg1", true));
            // The InviteModel travels in the bundle extra msg2 under the key "model".
            InviteModel model = (InviteModel) invited.getBundleExtra("msg2").getSerializable("model");
            assertEquals("bob", model.otherUserAccount);
            assertEquals("token-bob", model.tokenId);
            assertEquals(uc("bob"), model.otherUCSClientNumber);

            // while that class is being opened, another invite is answered "busy"
            bob.send(uc("alice"), invite("bob", "token-bob-2"));
            // nextMessage("busy") passes over any other replies until one with keynote busy
            // arrives, and it must echo the second token.
            assertEquals("token-bob-2", bob.nextMessage("busy").get("tokenId").getAsString());
        }
    }

    /** The same account logging in elsewhere kicks this one off: the dialog leads back to the log-in screen. */
    @Test
    public void kickedOff() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
        StandIns.waitFor(() -> StandIns.im.isOnline(uc("alice")));

        // A second client logging in with alice's own number is what triggers the kick-off.
        try (ImPeer elsewhere = new ImPeer(uc("alice"))) {
            // Waits for a dialog that is both showing and has error_sure, so an unrelated dialog
            // is not mistaken for the kick-off notice.
            StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.error_sure) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("您的帐号正在其它移动设备上登录可能涉及到帐号安全问题",
                    ((TextView) dialog.findViewById(R.id.error_message)).getText().toString());
            ClassroomSession.click(dialog.findViewById(R.id.error_sure));
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            // The default false makes a missing cancel_login extra fail.
            assertTrue(next.getBooleanExtra("cancel_login", false));
            assertTrue(home.isFinishing());
            // the stored log-in is gone
            assertEquals("", LoginData.getInstance(home).get_user_account() == null ? "" : LoginData.getInstance(home).get_user_account());
        }
    }
}

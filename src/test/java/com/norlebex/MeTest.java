/*
 * Drives the me tab from log-in to log-out. Two accounts are registered on the classroom API and
 * made friends, and an IM peer connected under bob's client number listens while alice logs in.
 * The test checks the nickname and the four menu rows, and that each row and the modify-data
 * button start the expected activity. It then logs out and expects bob to receive a quit message
 * carrying alice's client number, and the log-in activity to be started with cancel_login set.
 */
package com.norlebex;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlebex.activity.BandActivity;
import com.norlebex.activity.ChangePasswordActivity;
import com.norlebex.activity.ChangePhoneActivity;
import com.norlebex.activity.LoginActivity;
import com.norlebex.activity.MainFragmentActivity;
import com.norlebex.activity.ModifyDataActivity;
import com.norlebex.activity.MyShareActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab (MeFragment): its menu opens each screen; log-out tells the friends and goes back to log in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest {

    @After
    public void tearDown() {
        // Runs after each test whether its assertions passed or failed.
        ClassroomSession.end();
    }

    private static String uc(String account) {
        // Reads the ucClientNumber field from the user record the classroom API holds for the
        // account, which is the number the IM peer connects with.
        return StandIns.classroomApi.getUser(account).get("ucClientNumber");
    }

    @Test
    public void menuAndLogout() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        ClassroomSession.register("bob", "pw1234", "13800000002");
        // Bob asks alice for friendship with an empty message and state "0", and the next post has
        // alice accept it, so they are friends before she logs in.
        ClassroomSession.post("relation/friendRelation", "userAccount", "bob", "friendAccount", "alice", "appendMessage", "", "state", "0");
        ClassroomSession.post("relation/acceptFriends", "userAccount", "alice", "friendAccount", "bob");
        // Try-with-resources closes the peer even when an assertion inside fails.
        try (ImPeer bob = new ImPeer(uc("bob"))) {
            MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
            // Alice's log-in is announced to her friends, so bob's first message has the keynote
            // ucsLogin.
            assertEquals("ucsLogin", bob.nextMessage().get("keynote").getAsString());

            ClassroomSession.click(home.findViewById(R.id.main_tab_me));
            ShadowActivity shadow = shadowOf(home);
            ListView menu = (ListView) home.findViewById(R.id.me_date_lv);
            // The tab switch happens only as the main looper runs, so this polls until the menu
            // list is on screen.
            StandIns.waitFor(() -> menu.isShown());
            String shown = StandIns.screenshot(home, "me");
            // The screen's text is the assertion message, so a failure prints what was actually
            // shown.
            assertTrue(shown, shown.contains("alice"));
            assertEquals("alice", ((TextView) home.findViewById(R.id.me_nickname)).getText().toString());

            ClassroomSession.click(home.findViewById(R.id.me_modifying_data));
            // getNextStartedActivity takes the intent off the queue, so each later call sees only
            // the start that followed.
            assertEquals(ModifyDataActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            // The loop below relies on exactly four rows whose order matches the screens array.
            assertEquals(4, menu.getCount());
            Class<?>[] screens = { ChangePhoneActivity.class, ChangePasswordActivity.class, BandActivity.class, MyShareActivity.class };
            for (int i = 0; i < screens.length; i++) {
                // Position and id are both the row index, so row 0 should start
                // ChangePhoneActivity and row 3 MyShareActivity.
                menu.performItemClick(menu.getChildAt(i), i, i);
                assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            }
            assertEquals(Arrays.asList("修改手机号", "修改密码", "绑定帐号", "分享给好友"), Arrays.asList(
                    ((TextView) menu.getChildAt(0)).getText().toString(), ((TextView) menu.getChildAt(1)).getText().toString(),
                    ((TextView) menu.getChildAt(2)).getText().toString(), ((TextView) menu.getChildAt(3)).getText().toString()));

            // log out: the friends hear that alice quit, and the log-in screen comes back without logging in again
            ClassroomSession.click(home.findViewById(R.id.exit_account));
            // (each reload of the friend list says "ucsLogin" again)
            JsonObject quit = bob.nextMessage("ucsQuit");
            assertEquals("ucsQuit", quit.get("keynote").getAsString());
            // The quit message names the user who left by alice's client number, not by her
            // account.
            assertEquals(uc("alice"), quit.get("otherUCSClientNumber").getAsString());
            Intent next = shadow.getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("cancel_login", false));
            // Home is finishing, so going back does not return to the logged-in tabs.
            assertTrue(home.isFinishing());
        }
    }
}

/*
 * Checks how both apps start. For the classroom app, a first run shows the splash and the
 * five-page guide and then the log-in screen, a second run goes straight to log-in, and a seed
 * with a higher versionCode opens the update prompt, which can be cancelled. For the student app,
 * the home tab is filled from the student API and a tap switches to the member tab. Each test
 * starts the servers through StandIns.start, and tearDown stops them so that the next test can
 * bind the same ports.
 */
package com.norlebex;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.norlebex.activity.LoadingActivity;
import com.norlebex.activity.LoginActivity;
import com.norlebex.activity.VersionUpdateActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.fragment.HotTeacherFragment;
import com.pelvano.student.fragment.MemberFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two programs' starts; also the README's start commands (they print the first screen and save a screenshot). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @After
    public void tearDown() {
        // Stops every server and clears the static fields, freeing ports 80, 8080, 8090 and 8887
        // for the next test.
        StandIns.stop();
    }

    /** First run, app up to date: splash, version check, the five-page guide, then the log-in screen. */
    @Test
    public void classroomApp() throws Exception {
        StandIns.start(null);
        // setupActivity runs the activity through create, start and resume before returning.
        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        System.out.println(StandIns.screenshot(loading, "classroom-start"));
        final ViewPager guide = (ViewPager) loading.findViewById(R.id.viewpager);
        // The guide's adapter is set only after the version check answers, so this waits for it.
        StandIns.waitFor(() -> guide.getAdapter() != null);
        assertEquals(5, guide.getAdapter().getCount());
        View comeIn = loading.findViewById(R.id.load_come_in);
        // The come-in button stays hidden until the last page, index 4 of the five, is current.
        assertEquals(View.GONE, comeIn.getVisibility());
        guide.setCurrentItem(4);
        assertEquals(View.VISIBLE, comeIn.getVisibility());
        comeIn.performClick();
        // The come-in click starts the log-in activity, and it is built from that intent so that
        // its extras match.
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println(StandIns.screenshot(login, "classroom-login"));

        // the next start skips the guide
        loading = Robolectric.setupActivity(LoadingActivity.class);
        // The first run has already been recorded, so this start queues the log-in activity
        // without showing the guide. Peeking keeps the intent for the assertion below.
        final ShadowActivity second = shadowOf(loading);
        StandIns.waitFor(() -> second.peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), second.getNextStartedActivity().getComponent().getClassName());
    }

    /** A newer version on the server opens the update prompt with its description; cancelling goes on. */
    @Test
    public void classroomAppNewerVersion() throws Exception {
        // Copies the default seed into target with the first versionCode "1" changed to "2", so
        // the server reports a newer version than the app's.
        File seed = new File("target/classroom-seed-newer.json");
        String json = new String(Files.readAllBytes(new File("stubs/server/data/classroom-seed.json").toPath()), StandardCharsets.UTF_8);
        Files.write(seed.toPath(), json.replaceFirst("\"versionCode\": \"1\"", "\"versionCode\": \"2\"").getBytes(StandardCharsets.UTF_8));
        StandIns.start(seed);
        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        final ShadowActivity shadow = shadowOf(loading);
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult prompt = shadow.getNextStartedActivityForResult();
        assertEquals(VersionUpdateActivity.class.getName(), prompt.intent.getComponent().getClassName());
        // The prompt is started for result with request code 100, so the splash can act on the
        // answer.
        assertEquals(100, prompt.requestCode);

        // The update activity is built from the prompt's intent, so it shows the description the
        // server sent.
        VersionUpdateActivity update = Robolectric.buildActivity(VersionUpdateActivity.class, prompt.intent).setup().get();
        String shown = StandIns.screenshot(update, "classroom-update");
        assertTrue(shown, shown.contains("发现新版本：1.修复白板翻页的问题"));
        // Cancel finishes the update screen with a result code and intent. These are passed back
        // to the splash below, since Robolectric does not deliver them itself.
        update.findViewById(R.id.version_update_cancel).performClick();
        assertTrue(update.isFinishing());
        shadow.receiveResult(prompt.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        // not forced: the start goes on (first run: the guide, shown by the splash)
        assertTrue(((ViewPager) loading.findViewById(R.id.viewpager)).getAdapter() != null);
        // Cancelling a prompt that is not forced leaves the splash running instead of closing the
        // app.
        assertFalse(loading.isFinishing());
    }

    /** The student app opens on its home tab; a tap on a tab shows that tab. */
    @Test
    public void studentApp() throws Exception {
        StandIns.start(null);
        // This MainFragmentActivity belongs to the student app, not the classroom one used above.
        final MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
        // the home page fills its hot teachers from the student API
        StandIns.waitFor(() -> ((ListView) main.findViewById(R.id.listview)).getCount() > 0);
        System.out.println(StandIns.screenshot(main, "student-start"));
        // Fragments are looked up by the tags the activity adds them under.
        HotTeacherFragment home = (HotTeacherFragment) main.getSupportFragmentManager().findFragmentByTag("mHomePageFragment");
        assertTrue(home.isVisible());
        // The member fragment is not added until its tab is first tapped.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("mMemberFragment"));
        main.findViewById(R.id.mine_linear).performClick();
        // A frame lets the fragment transaction from the tap run.
        StandIns.frame();
        MemberFragment member = (MemberFragment) main.getSupportFragmentManager().findFragmentByTag("mMemberFragment");
        assertTrue(member.isVisible());
        // Switching tabs hides the home fragment but does not remove it.
        assertTrue(home.isHidden());
        // Only the saved screenshot file is wanted here, so the returned texts are not used.
        StandIns.screenshot(main, "student-me");
    }
}

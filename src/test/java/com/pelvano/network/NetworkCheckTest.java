package com.pelvano.network;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.comp.dialog.NetworkLineDialog;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.libs.ucpaas.storage.PreferenceHelper;
import com.pelvano.student.StudentSteps;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.NetworkStateActivity;
import com.pelvano.student.activity.personal.SetActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network check screen and the ping service, from the student app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkCheckTest {
    static {
        // the HTTP DNS lookup goes to the student API stand-in, not to the public DNS service
        System.setProperty("httpdns.server", "127.0.0.1:8090");
    }

    @Before
    public void setUp() throws Exception {
        StandIns.start(null);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /**
     * Settings -> network check; the class domain is looked up, the address pinged and rated excellent;
     * switching the line offers the stand-in's servers and stores the one chosen.
     */
    @Test
    public void networkCheckRatesTheLineAndStoresTheChosenOne() throws Exception {
        MainFragmentActivity main = StudentSteps.startLoggedIn();
        // The shadow keeps started intents in a queue that is read in order, so the login intent
        // must be taken off first; otherwise the next lookup of a started activity would return it
        // instead of the settings screen.
        shadowOf(main).getNextStartedActivity(); // the login screen, already done
        main.findViewById(R.id.mine_linear).performClick();
        StandIns.frame();
        main.findViewById(R.id.textHelp).performClick();
        SetActivity settings = StudentSteps.next(main, SetActivity.class);
        settings.findViewById(R.id.net_optimize_item).performClick();
        final NetworkStateActivity net = StudentSteps.next(settings, NetworkStateActivity.class);
        final TextView level = (TextView) net.findViewById(R.id.line_content);
        // The label changes only after the asynchronous DNS lookup and ping have finished, so the
        // test polls instead of asserting at once.
        StandIns.waitFor(() -> "网络优秀".equals(level.getText().toString()));
        assertEquals("127.0.0.1", PreferenceHelper.getInstance(AppContextHolder.context, null).getString("dnspodIp"));
        System.out.println(StandIns.screenshot(net, "student-network-check"));

        net.findViewById(R.id.change_network_image).performClick();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NetworkLineDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        StandIns.frame();
        // With null text, find returns the first ListView in depth-first order, which is the
        // dialog's list of server lines.
        ListView lines = find(dialog.getWindow().getDecorView(), ListView.class, null);
        assertEquals(2, lines.getCount());
        assertEquals("127.0.0.2", lines.getItemAtPosition(1));
        lines.performItemClick(lines.getChildAt(1), 1, 1);
        find(dialog.getWindow().getDecorView(), TextView.class, "确定").performClick();

        // The confirmed choice is stored under "socketIP", and the screen then starts the main
        // activity.
        assertEquals("127.0.0.2", PreferenceHelper.getInstance(AppContextHolder.context, null).getString("socketIP"));
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(net).getNextStartedActivity().getComponent().getClassName());
    }

    /** The three levels of the line, by packet loss (%) and round-trip time (ms). */
    @Test
    public void lineQualityHasThreeLevels() throws Exception {
        MainFragmentActivity main = StudentSteps.startLoggedIn();
        // Sets the line's address directly, so the screen opens without going through the settings
        // screen.
        PreferenceHelper.getInstance(AppContextHolder.context, null).putString("socketIP", "127.0.0.1");
        NetworkStateActivity net = Robolectric.buildActivity(NetworkStateActivity.class).setup().get();
        TextView level = (TextView) net.findViewById(R.id.line_content);
        // The arguments are packet loss in percent and round-trip time in ms. At 50% loss, 15 ms
        // still rates good but 30 ms rates poor, so the time alone moves the level.
        net.onPingResult(0, 5);
        assertEquals("网络优秀", level.getText().toString());
        net.onPingResult(50, 15);
        assertEquals("网络良好", level.getText().toString());
        net.onPingResult(50, 30);
        assertEquals("网络较差", level.getText().toString());
        main.finish();
    }

    /**
     * A logged-in student who never measured starts the app: the server list is fetched, PingService pings
     * each host of it on this machine, stores the results and uploads them.
     */
    @Test
    public void pingServiceMeasuresTheServersAndUploads() throws Exception {
        StudentSteps.startLoggedIn();
        // the app started again with the student logged in
        Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // (the application's start starts its ConnectionService too)
        final Intent[] started = new Intent[1];
        // The application's start also starts ConnectionService, so every started service intent
        // is drained until PingService's intent turns up. The one-element array lets the lambda
        // keep the intent it finds.
        StandIns.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (PingService.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        Intent start = started[0];

        // The service is only created, and onHandleIntent is called directly with the same start
        // intent, so the measuring runs under the test's control.
        PingService service = Robolectric.buildService(PingService.class, start).create().get();
        service.onHandleIntent(start);
        // The upload is the last step, so once a "ping" record exists, the stored results are in
        // place too.
        StandIns.waitFor(() -> !StandIns.studentApi.getRecords("ping").isEmpty());

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PingNetInfo", 0);
        JSONArray stored = new JSONArray(prefs.getString("pingInfo", ""));
        assertEquals(2, stored.length());
        assertEquals("127.0.0.1", stored.getJSONObject(0).getString("testIp"));
        assertEquals("127.0.0.2", stored.getJSONObject(1).getString("testIp"));
        assertEquals("优", stored.getJSONObject(1).getString("pingResult"));
        assertEquals("0.0", stored.getJSONObject(0).getString("packetLoss"));

        List<JsonObject> uploads = StandIns.studentApi.getRecords("ping");
        // Both hosts go out in a single upload whose "testList" holds two entries.
        assertEquals(1, uploads.size());
        JsonArray sent = uploads.get(0).getAsJsonArray("testList");
        assertEquals(2, sent.size());
        assertEquals("127.0.0.2", sent.get(1).getAsJsonObject().get("testIp").getAsString());
        assertEquals("ANDROID", uploads.get(0).get("sysInfo").getAsString());
    }

    /** The rating of a measured host (ms, % loss). */
    @Test
    public void pingRating() {
        PingService service = Robolectric.buildService(PingService.class).get();
        // At 30 ms and 9% loss the host still rates 优, while 35 ms with no loss rates only 良, so
        // the time alone can lower the rating. 41 ms with 22% loss rates 差.
        assertEquals("优", service.rateQuality(30, 9));
        assertEquals("良", service.rateQuality(35, 0));
        assertEquals("差", service.rateQuality(41, 22));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> cls, String text) {
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

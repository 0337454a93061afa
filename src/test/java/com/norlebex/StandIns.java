package com.norlebex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlebex.stub.ClassroomApiServer;
import com.pelvano.stub.ClassSocketServer;
import com.pelvano.stub.StudentApiServer;
import com.yzx.stub.ImServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-ins on 127.0.0.1 (the host names the code uses are mapped there by stubs/hosts), and
 * holds what the tests share: waiting on the main looper while a request is in flight, and screenshots.
 */
public final class StandIns {
    public static ClassroomApiServer classroomApi;
    public static StudentApiServer studentApi;
    public static ImServer im;
    public static ClassSocketServer classSocket;

    static {
        // the seeds' lessons lie minutes to days from now and "today" is the local day: the local clock is set near
        // midday, so that a lesson an hour on is today at whatever hour the tests run
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
    }

    private StandIns() {
    }

    /**
     * The classroom API on the ports its URLs name (80, and 8080 for the MIS servlets), from the given seed (null: the
     * seed in stubs/server/data), the student API, the UCPaaS IM and the class socket server.
     */
    public static void start(File classroomSeed) throws Exception {
        // the native runtime and its NIO class references are set up here, on the main thread: set up first from one
        // of the app's own threads they can abort the JVM ("JniConstants: Class not found: java/nio/FloatBuffer")
        DefaultNativeRuntimeLoader.injectAndLoad();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // frames come only as the test moves the clock on (the splash animation repeats for ever)
        ShadowChoreographer.setPaused(true);
        // the screens of an earlier test stay subscribed to the default bus: a fresh bus for this one
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        classroomApi = classroomSeed == null ? new ClassroomApiServer() : new ClassroomApiServer(classroomSeed);
        classroomApi.start(80);
        classroomApi.start(8080);
        studentApi = new StudentApiServer();
        studentApi.start(8090);
        im = new ImServer();
        im.start(8887);
        classSocket = new ClassSocketServer();
        classroomApi.setClassSocket("127.0.0.1", classSocket.start(0), "classroom-socket-token");
    }

    public static void stop() {
        if (classroomApi != null) classroomApi.stop();
        if (studentApi != null) studentApi.stop();
        if (im != null) im.stop();
        if (classSocket != null) classSocket.stop();
        classroomApi = null;
        studentApi = null;
        im = null;
        classSocket = null;
    }

    /** Lets a frame pass: windows are attached and drawn on a frame, and frames wait for the clock. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper (its clock going on) until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Saves the activity's window as target/screenshots/NAME.png and returns the texts it shows. */
    public static String screenshot(Activity activity, String name) throws Exception {
        frame();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

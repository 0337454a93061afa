/*
 * Static log front: each level method funnels into write, which prints to logcat and, once init
 * has found or created the log folder, appends a timestamped line to that day's file. Until init
 * succeeds, lines reach logcat only.
 */
package com.pelvano.library.util;

import android.util.Log;

import com.pelvano.common.AppPaths;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log: every line goes to logcat, and after init() also to a daily file in AppPaths.logDir
 * (that folder is zipped and uploaded when the server asks for the log).
 */
public class Logger {
    /**
     * False until init runs, and it stays false when the folder can neither be found nor made.
     */
    private static boolean fileEnabled;

    public static void init() {
        File dir = new File(AppPaths.logDir);
        // exists() is checked first because mkdirs returns false for a folder that already exists.
        fileEnabled = dir.exists() || dir.mkdirs();
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void print(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void logError(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    private static void write(int level, String tag, String msg) {
        // String.valueOf turns a null message into the text "null" for logcat.
        Log.println(level, tag, String.valueOf(msg));
        if (!fileEnabled) {
            return;
        }
        Date now = new Date();
        // SimpleDateFormat is not thread-safe, so fresh instances are made per call. Both strings
        // come from the same Date, so a line stamped 23:59:59.999 lands in that day's file.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        // The class lock serialises appends from several threads, so their lines do not
        // interleave.
        synchronized (Logger.class) {
            // The writer opens in append mode on a file named by day, like yyyy-MM-dd.log.
            try (FileWriter writer = new FileWriter(new File(AppPaths.logDir, day + ".log"), true)) {
                writer.write(time + " " + tag + ": " + msg + "\n");
            } catch (IOException e) {
                // logging must not break the caller
            }
        }
    }
}

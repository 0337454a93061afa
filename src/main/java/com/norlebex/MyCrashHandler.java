package com.norlebex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's uncaught exception handler: writes the crash (time, app version, device, stack trace)
 * to a log file under the app's files dir "crash/", then hands the exception on to the handler
 * that was the default before (which ends the process as usual).
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "MyCrashHandler";
	private static MyCrashHandler myCrashHandler;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private MyCrashHandler() {
	}

	public static synchronized MyCrashHandler getInstanceMyCrashHandler() {
		if (myCrashHandler == null) {
			myCrashHandler = new MyCrashHandler();
		}
		return myCrashHandler;
	}

	/** remembers the current default handler (unless it is this one) */
	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		saveCrashLog(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/** the file written, or null when it could not be written */
	private File saveCrashLog(Thread thread, Throwable ex) {
		if (context == null) {
			return null;
		}
		Date now = new Date();
		File dir = new File(context.getFilesDir(), "crash");
		dir.mkdirs();
		File file = new File(dir, "crash-"
				+ new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log");
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(file, true));
			pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				pw.println("version: " + pi.versionName + " (" + pi.versionCode + ")");
			} catch (PackageManager.NameNotFoundException e) {
				pw.println("version: unknown");
			}
			pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
					+ " (API " + Build.VERSION.SDK_INT + ")");
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
			return file;
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
			return null;
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}

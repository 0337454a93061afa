/*
 * Keeps at most one view over other apps as a floating window: show first removes any earlier view
 * through close, then adds the new one at the top right corner and remembers both the view and the
 * window manager so that close can remove it later.
 */
package com.pelvano.libs.rooms;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * The small floating window kept over other apps while a class runs in the background.
 */
public class FloatWindowHelper {
	private static View floatView;
	private static WindowManager windowManager;

	public static void show(Context context, View view) {
		close();
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
						? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		windowManager.addView(view, params);
		floatView = view;
	}

	public static void close() {
		if (floatView != null && windowManager != null) {
			try {
				// removeView throws if the view is no longer attached; the error is only printed,
				// and the fields are cleared anyway.
				windowManager.removeView(floatView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		floatView = null;
		windowManager = null;
	}
}

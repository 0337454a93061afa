/*
 * Shows one custom toast at a time: each show cancels the previous toast, builds a vertical layout
 * with the icon above white text on a translucent black background, and keeps the new toast so
 * cancel can hide it.
 */
package com.pelvano.libs.rooms;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvano.library.util.AppContextHolder;

/**
 * A centred toast with an icon above the text; one at a time.
 */
public class ToastHelper {
	private static Toast toast;

	public static void show(int iconRes, String text) {
		show(iconRes, text, Toast.LENGTH_SHORT);
	}

	/**
	 * duration: Toast.LENGTH_SHORT/LONG, or milliseconds (over 2000 counts as long).
	 */
	public static void show(int iconRes, String text, int duration) {
		cancel();
		LinearLayout layout = new LinearLayout(AppContextHolder.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(40, 30, 40, 30);
		layout.setBackgroundColor(0xCC000000);
		ImageView icon = new ImageView(AppContextHolder.context);
		icon.setImageResource(iconRes);
		layout.addView(icon);
		TextView tv = new TextView(AppContextHolder.context);
		tv.setText(text);
		tv.setTextColor(0xFFFFFFFF);
		tv.setPadding(0, 20, 0, 0);
		layout.addView(tv);
		toast = new Toast(AppContextHolder.context);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// Toast accepts only its two length constants, so a millisecond value is mapped: 3500
		// becomes LENGTH_LONG and 1500 becomes LENGTH_SHORT.
		toast.setDuration(duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void cancel() {
		if (toast != null) {
			// Clearing the field makes a second cancel do nothing.
			toast.cancel();
			toast = null;
		}
	}
}

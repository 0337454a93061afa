package com.norlebex.view.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts; one toast is reused so quick repeats replace each other.
 */
public class MyToast {

	private static Toast toast;

	public static void showToast(Context context, String msg) {
		show(context, msg, false);
	}

	/** the toast in the middle of the screen */
	public static void showToastCenter(Context context, String msg) {
		show(context, msg, true);
	}

	private static void show(Context context, String msg, boolean center) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		if (center) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}

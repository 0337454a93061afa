/*
 * Counts down a fixed number of seconds on a main-thread Handler, one step each second. start
 * cancels any running count, resets it and reports the full count at once to an OnTickListener.
 * Each later step reports what is left, and the last step clears the listener and calls onFinish.
 */
package com.pelvano.libs.im.command;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down whole seconds on the main thread: onTick(seconds left) each second (for an
 * OnTickListener), then onFinish.
 */
public class CountdownTimer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int seconds;
	private int left;
	private OnFinishListener listener;

	public interface OnFinishListener {
		void onFinish();
	}

	public interface OnTickListener extends OnFinishListener {
		void onTick(int seconds);
	}

	public CountdownTimer(int seconds) {
		this.seconds = seconds;
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// For example, with seconds 3, start reports 3, the next two steps report 2 and 1, and
			// the third step reaches 0 and finishes.
			left--;
			if (left <= 0) {
				OnFinishListener l = listener;
				listener = null;
				if (l != null)
					l.onFinish();
				return;
			}
			if (listener instanceof OnTickListener) {
				((OnTickListener) listener).onTick(left);
			}
			handler.postDelayed(this, 1000);
		}
	};

	public void start(OnFinishListener listener) {
		cancel();
		this.listener = listener;
		this.left = seconds;
		if (listener instanceof OnTickListener) {
			((OnTickListener) listener).onTick(left);
		}
		handler.postDelayed(tick, 1000);
	}

	public void cancel() {
		handler.removeCallbacks(tick);
		listener = null;
	}
}

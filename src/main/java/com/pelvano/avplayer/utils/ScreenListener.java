/*
 * Registers one receiver for the close-system-dialogs broadcast and maps its reason extra to the
 * two listener calls: the home key or the recent apps key. The registered flag lets start and stop
 * be called any number of times, registering or unregistering only when the state actually
 * changes. The listener can be swapped at any time; it is read again at each broadcast.
 */
package com.pelvano.avplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hears the home key (and a long press: the recent apps) through the system's
 * close-system-dialogs broadcast while started.
 */
public class ScreenListener {

    public interface OnHomeListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private static final String REASON = "reason";
    private static final String REASON_HOME = "homekey";
    private static final String REASON_RECENT = "recentapps";

    private Context context;
    private OnHomeListener listener;
    private boolean registered;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are dropped, and so are broadcasts that arrive while no listener is
            // set. Any reason other than the two known ones does nothing.
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || listener == null) {
                return;
            }
            String reason = intent.getStringExtra(REASON);
            if (REASON_HOME.equals(reason)) {
                listener.onHomePressed();
            } else if (REASON_RECENT.equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    };

    public ScreenListener(Context context) {
        this.context = context;
    }

    public void setListener(OnHomeListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            registered = true;
        }
    }

    public void stop() {
        // The flag avoids unregistering a receiver that is not registered, which makes Android
        // throw IllegalArgumentException.
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}

/*
 * Turns the system's screen-on, screen-off and user-present broadcasts into calls on one Callback.
 * setCallback both starts and stops listening: the first non-null callback registers a single
 * receiver on the application context, later ones only replace the callback it calls, and null
 * unregisters it.
 */
package com.pelvano.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the screen going on/off and the user unlocking it (the app is put aside without
 * leaving it).
 */
public class HomeKeyListener {

    public interface Callback {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private final Context context;
    private Callback callback;
    private BroadcastReceiver receiver;

    public HomeKeyListener(Context context) {
        // The application context is kept, so the receiver does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    /** Sets the callback and starts listening; a null callback stops listening. */
    public void setCallback(Callback callback) {
        this.callback = callback;
        if (callback == null) {
            // Unregistering only when a receiver exists keeps a second null call from failing on a
            // receiver that is not registered.
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
            return;
        }
        // Already registered: the receiver reads the callback field at each broadcast, so the new
        // callback takes effect without registering again.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (HomeKeyListener.this.callback == null) {
                    return;
                }
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    HomeKeyListener.this.callback.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    HomeKeyListener.this.callback.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    HomeKeyListener.this.callback.onUserPresent();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }
}

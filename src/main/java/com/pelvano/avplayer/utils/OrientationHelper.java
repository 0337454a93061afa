/*
 * Turns raw sensor angles into two events. start enables the sensor and clears the saved state.
 * Each reading then falls into a landscape band, a portrait band or a dead band between them. Only
 * a switch between landscape and portrait reaches the callback. stop disables the sensor.
 */
package com.pelvano.avplayer.utils;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held: turned to landscape calls onRotate, back upright calls
 * onRestore (each once per change).
 */
public class OrientationHelper extends OrientationEventListener {

    public interface Callback {
        void onRotate();

        void onRestore();
    }

    private Callback callback;
    private Boolean landscape;

    public OrientationHelper(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        // Cleared so that the first valid reading after each start always fires, even if the
        // device did not turn while stopped.
        landscape = null;
        if (canDetectOrientation()) {
            enable();
        }
    }

    public void stop() {
        disable();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Landscape is 60° around 90 and 270, portrait 60° around 0 and 180. Readings such as 45,
        // or exactly 30, fit neither band and are dropped, so tilts near the edges never flip the
        // state.
        boolean nowLandscape = (orientation > 60 && orientation < 120) || (orientation > 240 && orientation < 300);
        boolean nowPortrait = orientation < 30 || orientation > 330 || (orientation > 150 && orientation < 210);
        if (!nowLandscape && !nowPortrait) {
            return;
        }
        if (landscape != null && landscape == nowLandscape) {
            return;
        }
        landscape = nowLandscape;
        // The state is saved even without a callback, so a callback set later hears only later
        // changes.
        if (callback == null) {
            return;
        }
        if (nowLandscape) {
            callback.onRotate();
        } else {
            callback.onRestore();
        }
    }
}

package com.pelvano.avplayer.utils;

/**
 * Player state changes: "play", "pause" or "stop".
 */
public interface PlayStateListener {
    void onStateChanged(String status);
}

package com.pelvano.avplayer.utils;

/**
 * The video player went full screen ("zoomFull") or back to its small window ("zoomNormal").
 */
public interface ZoomListener {
    void onZoom(String state);
}

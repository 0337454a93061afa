package com.pelvano.rab.play;

/**
 * State of the recorded-lesson playback: reset forgets the strokes of the last lesson, so the
 * next play starts from its own track.
 */
public class RecordManager {

    public static void reset() {
        RecordDataHandler.clear();
    }
}

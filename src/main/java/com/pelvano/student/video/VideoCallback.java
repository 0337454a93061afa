package com.pelvano.student.video;

/**
 * What the Tencent voice/video channel reports back to the classroom.
 */
public interface VideoCallback {
    /** Entering the room ended; retry true means try startVideo again shortly. */
    void onEnterRoomResult(boolean success, boolean retry);

    void onExitRoomResult(boolean success);

    /** Microphone level 0-100. */
    void onVolume(int volume);

    /** A video stream of the local user (userId) or a remote one ("uid|stream") changed. */
    void onVideoUpdate(boolean isLocal, String userId);
}

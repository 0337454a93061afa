package com.pelvano.student.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The classroom's second voice/video channel (supplier "2", Tencent). It keeps the channel's
 * state (room, microphone, camera, speaker, users) and reports to the VideoCallback on the main
 * thread. This build carries no Tencent audio/video engine, so entering the room is reported as
 * failed, and the classroom falls back to its Agora channel.
 */
public class TencentVideoManager {
    private Context context;
    private VideoCallback callback;
    private String userId;
    private String userSig;
    private int roomId;
    private boolean isHost;
    private View videoLayer;
    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean ready;
    private boolean inRoom;
    private boolean micMuted;
    private boolean cameraEnabled;
    private boolean speakerOn;
    private Set<String> remoteUsers = new LinkedHashSet<String>();

    public TencentVideoManager(Context context, VideoCallback callback, String userId, String userSig,
                               int roomId, boolean isHost, View videoLayer) {
        this.context = context;
        this.callback = callback;
        this.userId = userId;
        this.userSig = userSig;
        this.roomId = roomId;
        this.isHost = isHost;
        this.videoLayer = videoLayer;
    }

    /** Takes the user's Tencent identity. */
    public void init() {
        TencentLoginHelper.getInstance().setIdentity(userId, userSig);
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    /** Enters the lesson's room with or without video and camera. */
    public void startVideo(boolean videoEnabled, boolean cameraOn) {
        if (!ready) {
            init();
        }
        cameraEnabled = videoEnabled && cameraOn;
        // no engine to carry the room in this build
        inRoom = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onEnterRoomResult(false, false);
                }
            }
        });
    }

    /** Leaves the room. */
    public void stop() {
        final boolean wasInRoom = inRoom;
        inRoom = false;
        remoteUsers.clear();
        if (wasInRoom) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onExitRoomResult(true);
                    }
                }
            });
        }
    }

    public void release() {
        stop();
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void muteMic() {
        micMuted = true;
    }

    public void unmuteMic() {
        micMuted = false;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void enableCamera(boolean enable) {
        cameraEnabled = enable;
        if (inRoom && callback != null) {
            callback.onVideoUpdate(true, userId);
        }
    }

    public void setSpeakerOn(boolean on) {
        speakerOn = on;
    }

    /** The room's device list changed (AppContextHolder.deviceInfos): redraw the users' video. */
    public void updateDeviceInfo() {
        refreshSettings();
    }

    /** Applies changed video settings to every stream in the room. */
    public void refreshSettings() {
        if (!inRoom || callback == null) {
            return;
        }
        callback.onVideoUpdate(true, userId);
        for (String remote : remoteUsers) {
            callback.onVideoUpdate(false, remote);
        }
    }

    public void removeUser(String userId) {
        remoteUsers.remove(userId);
    }
}

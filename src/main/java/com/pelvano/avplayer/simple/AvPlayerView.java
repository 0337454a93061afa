package com.pelvano.avplayer.simple;

import android.app.Activity;

import com.pelvano.avplayer.utils.MediaPlayController;
import com.pelvano.avplayer.utils.PlayStateListener;
import com.pelvano.avplayer.utils.ZoomListener;
import com.pelvano.libs.im.model.domain.AvPlayer;

/**
 * The classroom's audio/video player, run by the teacher's avControl commands
 * (controlType play / pause / stop, avType, avUrl, startTime in seconds). The student cannot
 * close it. It pauses while the activity is in the background, the camera app is open or the
 * voice channel is being switched, and goes on afterwards.
 */
public class AvPlayerView {
    private MediaPlayController controller;
    /** playing when it was held by pause(), onCameraOpen() or onVoiceSwitching() */
    private boolean heldWhilePlaying;
    /** set by pause() or onCameraOpen() until resume(Object) */
    private boolean heldInBackground;
    /** set by onVoiceSwitching() until onVoiceSwitched() */
    private boolean heldForVoice;

    public AvPlayerView(Activity activity, int screenWidth, int screenHeight, ZoomListener zoomListener) {
        controller = new MediaPlayController(activity, screenWidth, screenHeight, new PlayStateListener() {
            @Override
            public void onStateChanged(String status) {
            }
        }, false);
        controller.setZoomListener(zoomListener);
    }

    /** Carries out one avControl command of the teacher. */
    public void control(AvPlayer player) {
        String type = player.getControlType();
        if ("play".equals(type)) {
            int startMs = 0;
            try {
                startMs = (int) (Double.parseDouble(player.getStartTime()) * 1000);
            } catch (Exception e) {
                startMs = 0;
            }
            if (controller.isShowing() && player.getAvUrl().equals(controller.getUrl())) {
                // the same media: go on from the teacher's position
                controller.seekTo(startMs);
                controller.resume();
            } else {
                controller.play(player.getAvType(), "", player.getAvUrl(), startMs);
            }
        } else if ("pause".equals(type)) {
            heldWhilePlaying = false;
            controller.pause();
        } else if ("stop".equals(type)) {
            stop();
        }
    }

    public void pause() {
        heldInBackground = true;
        hold();
    }

    /** Goes on after pause(); the argument is not used. */
    public void resume(Object unused) {
        heldInBackground = false;
        release();
    }

    public void stop() {
        heldWhilePlaying = false;
        controller.stop();
    }

    /** The camera app is about to open. */
    public void onCameraOpen() {
        heldInBackground = true;
        hold();
    }

    /** The voice channel is switching: the sound is held until onVoiceSwitched. */
    public void onVoiceSwitching() {
        heldForVoice = true;
        hold();
    }

    public void onVoiceSwitched() {
        heldForVoice = false;
        release();
    }

    private void hold() {
        if (controller.isPlaying()) {
            heldWhilePlaying = true;
            controller.pause();
        }
    }

    private void release() {
        if (heldWhilePlaying && !heldInBackground && !heldForVoice) {
            heldWhilePlaying = false;
            controller.resume();
        }
    }
}

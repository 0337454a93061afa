/*
 * Builds a dialog with two check boxes, pre-filled from the caller's current microphone and camera
 * states. The OK button reads both boxes and passes them to the listener.
 */
package com.pelvano.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.norlebex.R;

/**
 * Classroom sound/video settings: microphone on/off and camera on/off (the camera only when the
 * lesson has video). "确定" reports both.
 */
public class AudioSettingsDialog extends Dialog {

    public interface OnSettingsChangedListener {
        void onChanged(boolean microphoneEnabled, boolean cameraOn);
    }

    public AudioSettingsDialog(Context context, boolean microphoneEnabled, boolean cameraOn,
                               boolean videoEnabled, final OnSettingsChangedListener listener) {
        super(context);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.audio_settings_dialog);
        final CheckBox microphone = (CheckBox) findViewById(R.id.settings_microphone);
        final CheckBox camera = (CheckBox) findViewById(R.id.settings_camera);
        microphone.setChecked(microphoneEnabled);
        camera.setChecked(cameraOn);
        // When the lesson has no video the camera box is disabled but keeps its checked state, so
        // with cameraOn true and videoEnabled false, OK still reports camera as true.
        camera.setEnabled(videoEnabled);
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the OK button does nothing, and even with a listener this
                // click does not dismiss the dialog, so the listener or caller must close it.
                if (listener != null) {
                    listener.onChanged(microphone.isChecked(), camera.isChecked());
                }
            }
        });
    }
}

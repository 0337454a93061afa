/*
 * Builds a check dialog whose content depends on type. "camera" gives a camera preview; any other
 * type gives a tone button and a live microphone level bar. The camera opens when the preview
 * surface is created and is released when that surface is destroyed. Microphone reading starts in
 * the constructor on a background thread that posts levels to the main thread. The dismiss
 * listener clears the shared recording flag, which ends that thread, and releases the camera and
 * the tone generator.
 */
package com.pelvano.comp.dialog.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvano.camera.CameraHelper;

/**
 * Device check before/in class. "camera": shows the front camera's picture. Any other type
 * (audio): plays a test tone on the speaker and shows the microphone's input level. Everything
 * stops when the dialog closes.
 */
public class DeviceCheckDialog extends Dialog {
    /**
     * Bound to the main looper so that the recording thread can post level updates to the UI.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set and cleared by the surface callbacks and the dismiss listener; null means no camera is
     * held.
     */
    private Camera camera;
    private AudioRecord recorder;
    private ToneGenerator tone;
    /**
     * Volatile because the recording thread reads it in its loop while the main thread clears it
     * on dismiss.
     */
    private volatile boolean recording;

    public DeviceCheckDialog(Context context, String type) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth((int) (280 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackgroundDrawable(bg);

        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        if ("camera".equals(type)) {
            title.setText("摄像头检测：能看到自己的画面吗？");
            SurfaceView preview = new SurfaceView(context);
            preview.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // setPreviewDisplay needs a ready surface, so the camera is opened here rather
                    // than in the constructor.
                    openCamera(holder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Releases the camera when the preview surface goes away.
                    releaseCamera();
                }
            });
            // The preview has a fixed height of 200 dp and fills the card's width.
            root.addView(preview, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * density)));
        } else {
            title.setText("声音检测：能听到提示音，说话时音量条会动吗？");
            final ProgressBar level = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            // Progress shows each buffer's peak on a 0-100 scale, as computed in startRecording.
            level.setMax(100);
            root.addView(level, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView play = new TextView(context);
            play.setText("播放提示音");
            play.setTextColor(0xFFFF6700);
            play.setGravity(Gravity.CENTER);
            play.setPadding(0, pad / 2, 0, pad / 2);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tone generator is created on the first tap and reused after that; 80 is
                    // its volume on the music stream.
                    if (tone == null) {
                        tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                    }
                    // Each tap plays the beep for 1000 ms.
                    tone.startTone(ToneGenerator.TONE_PROP_BEEP2, 1000);
                }
            });
            root.addView(play);
            // Recording starts as soon as the dialog is built, not when it is shown.
            startRecording(level);
        }

        TextView done = new TextView(context);
        done.setText("完成");
        done.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        done.setTextColor(0xFFFF6700);
        done.setGravity(Gravity.CENTER);
        done.setPadding(0, pad, 0, 0);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(done);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The thread sees the cleared flag on its next loop, then stops and releases the
                // recorder itself.
                recording = false;
                // releaseCamera does nothing when the camera is already null, so the outcome is
                // the same whether or not surfaceDestroyed ran first.
                releaseCamera();
                if (tone != null) {
                    tone.release();
                    tone = null;
                }
            }
        });

        // This call must come before setContentView, because a window feature can't be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            // Falls back to camera id 0 when CameraHelper holds a negative front camera id.
            int id = CameraHelper.frontCameraId >= 0 ? CameraHelper.frontCameraId : 0;
            camera = Camera.open(id);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release, and camera is set to null so that a second
            // call does nothing.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Reads the microphone on a thread and shows the loudness of each buffer (0-100). */
    private void startRecording(final ProgressBar level) {
        final int rate = 8000;
        // getMinBufferSize returns a negative error code for an unsupported format, and the max
        // then gives 1024. The same size is used as the sample count of the read buffer.
        final int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 1024);
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            // When creating or starting the recorder fails, no thread is started and the level bar
            // stays at 0.
            recorder = null;
            return;
        }
        recording = true;
        new Thread() {
            @Override
            public void run() {
                short[] buffer = new short[size];
                while (recording) {
                    int read = recorder.read(buffer, 0, buffer.length);
                    // A read of zero, or a negative error code, ends the loop early.
                    if (read <= 0) {
                        break;
                    }
                    int max = 0;
                    for (int i = 0; i < read; i++) {
                        max = Math.max(max, Math.abs(buffer[i]));
                    }
                    // Scales the 16-bit peak to 0-100. Math.abs of a short is at most 32768, so a
                    // peak of 16384 gives 50 and full scale gives 100.
                    final int percent = max * 100 / 32768;
                    // The update is posted to the main thread because the progress bar may only be
                    // touched there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            level.setProgress(percent);
                        }
                    });
                }
                // Once the loop ends, the thread stops and releases the recorder itself, so the
                // main thread never does.
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        }.start();
    }
}

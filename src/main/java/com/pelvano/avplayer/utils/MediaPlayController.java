/*
 * Shows a lesson's audio or video in a window built in code and added to the activity's content
 * view. One VideoView plays both kinds; the type only decides whether its surface shows and how
 * the window is sized. play() records the URL and start position, attaches and sizes the window,
 * then gives the VideoView a cached path or the remote URI. Playback really starts in the prepared
 * listener, which seeks and starts. The prepared and playing flags keep pause, resume and seekTo
 * from acting too early. Callers forward onResume and onRotate so the window is attached again and
 * sized from the current display.
 */
package com.pelvano.avplayer.utils;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

/**
 * A small player laid over the screen (bottom right) for a lesson's audio or video. A video is
 * shown in the window, an audio only by its title. Tapping the window switches a video between
 * the window and full screen. A file already fetched by MediaCache is played from disk. State
 * changes go to the PlayStateListener ("play", "pause", "stop").
 */
public class MediaPlayController implements View.OnClickListener {
    private Activity activity;
    private int screenWidth;
    private int screenHeight;
    private PlayStateListener listener;
    /**
     * Read only in buildViews: when true, a close button that calls stop() is added.
     */
    private boolean closable;
    private ZoomListener zoomListener;

    private FrameLayout container;
    private VideoView videoView;
    private TextView titleText;
    private TextView playButton;
    private boolean attached;
    private boolean video;
    private boolean fullScreen;
    /**
     * Mirrors whether this class started the VideoView; it drives the play button label and the
     * pause/resume toggle.
     */
    private boolean playing;
    /**
     * True from onPrepared until the next play or stop.
     */
    private boolean prepared;
    /**
     * Position to seek to once prepared; seekTo also stores into it, so a seek that arrives before
     * preparation is still applied.
     */
    private int startMs;
    /**
     * The last URL given to play; stop keeps it, so getUrl still returns it after the window is
     * hidden.
     */
    private String url;

    public MediaPlayController(Activity activity, int screenWidth, int screenHeight,
                               PlayStateListener listener, boolean closable) {
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.listener = listener;
        this.closable = closable;
        buildViews();
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    private void buildViews() {
        container = new FrameLayout(activity);
        container.setBackgroundColor(Color.BLACK);
        // Hidden until play, so isShowing is false at first.
        container.setVisibility(View.GONE);
        // The container handles its own taps for the full-screen switch.
        container.setOnClickListener(this);

        videoView = new VideoView(activity);
        container.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        titleText = new TextView(activity);
        titleText.setTextColor(Color.WHITE);
        titleText.setPadding(12, 8, 12, 8);
        container.addView(titleText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

        LinearLayout controls = new LinearLayout(activity);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        // Starts with the same label that setPlaying(true) sets.
        playButton = newButton("暂停");
        controls.addView(playButton);
        if (closable) {
            TextView closeButton = newButton("关闭");
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stop();
                }
            });
            controls.addView(closeButton);
        }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    pause();
                } else {
                    resume();
                }
            }
        });
        container.addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));

        // The seek runs before start, so playback begins at startMs; with 0 it starts from the
        // beginning.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (startMs > 0) {
                    videoView.seekTo(startMs);
                }
                videoView.start();
                setPlaying(true);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The end of the media hides the window and reports "stop", just as a stop command
                // does.
                stop();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(activity, "播放失败", Toast.LENGTH_SHORT).show();
                stop();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
    }

    private TextView newButton(String text) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(16, 8, 16, 8);
        return button;
    }

    /** A media type naming a video ("video", "2", "mp4") is shown; anything else is audio. */
    public static boolean isVideo(String mediaType) {
        if (mediaType == null) {
            return false;
        }
        String type = mediaType.toLowerCase();
        // For example "Video/MP4" and "MP4" count as video after lower-casing, while "1" and
        // "audio" count as audio.
        return type.contains("video") || type.equals("2") || type.equals("mp4");
    }

    public void play(String mediaType, String title, String url) {
        play(mediaType, title, url, 0);
    }

    /** Plays url from startMs. */
    public void play(String mediaType, String title, String url, int startMs) {
        this.url = url;
        this.startMs = startMs;
        video = isVideo(mediaType);
        // Cleared so resume and seekTo do not act on the previous media until the new one is
        // prepared.
        prepared = false;
        titleText.setText(video ? title : "♪ " + title);
        // Attach comes before applySize because the layout params only exist once the container
        // sits in the content view. Without a content view, applySize does nothing.
        attach();
        applySize();
        container.setVisibility(View.VISIBLE);
        // Only a fully downloaded, non-empty file is used; otherwise the URL is streamed.
        File cached = MediaCache.getInstance(activity).getCachedFile(url);
        if (cached != null) {
            videoView.setVideoPath(cached.getPath());
        } else {
            videoView.setVideoURI(Uri.parse(url));
        }
    }

    public void pause() {
        // Only a playing media is paused and reported, so repeated calls send "pause" once.
        if (playing) {
            videoView.pause();
            setPlaying(false);
            notifyState("pause");
        }
    }

    public void resume() {
        // Before preparation, onPrepared starts playback itself. After stop the window is gone, so
        // nothing is resumed.
        if (!playing && prepared && container.getVisibility() == View.VISIBLE) {
            videoView.start();
            setPlaying(true);
        }
    }

    /** Moves a playing media to the given second. */
    public void seekTo(int ms) {
        // The value is in milliseconds, for example 12500 for a startTime of 12.5 seconds as
        // AvPlayerView converts it.
        startMs = ms;
        if (prepared) {
            videoView.seekTo(ms);
        }
    }

    public void stop() {
        // Read before hiding, so stopping an already hidden player sends no second "stop".
        boolean wasActive = container.getVisibility() == View.VISIBLE;
        videoView.stopPlayback();
        prepared = false;
        playing = false;
        // Leaving full screen first restores the window size and sends "zoomNormal" to the zoom
        // listener.
        if (fullScreen) {
            setFullScreen(false);
        }
        container.setVisibility(View.GONE);
        if (wasActive) {
            notifyState("stop");
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }

    public String getUrl() {
        return url;
    }

    /** Back on screen: the player is put back and sized for the current screen. */
    public void onResume() {
        // attach returns at once while the container still has a parent; it only adds the
        // container again after it was removed.
        attach();
        readScreenSize();
        applySize();
    }

    /** The screen turned: the window is sized again. */
    public void onRotate() {
        readScreenSize();
        applySize();
    }

    private void readScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Replaces the sizes passed to the constructor with the current display's sizes.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        playButton.setText(playing ? "暂停" : "播放");
        if (playing) {
            notifyState("play");
        }
    }

    private void notifyState(String status) {
        if (listener != null) {
            listener.onStateChanged(status);
        }
    }

    private void attach() {
        // Both tests are needed: attached stays true even after the container has been removed
        // from its parent.
        if (attached && container.getParent() != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // A view can have only one parent, so it is taken out of any old one before it is added.
        if (container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        // Starts at 1×1; applySize sets the real size right after.
        content.addView(container, new FrameLayout.LayoutParams(1, 1, Gravity.BOTTOM | Gravity.RIGHT));
        attached = true;
    }

    private void applySize() {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params == null) {
            return;
        }
        if (fullScreen) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (video) {
            // For example, on a 1920×1080 screen the width is 1080*2/3 = 720 and the height
            // 720*9/16 = 405.
            params.width = Math.min(screenWidth, screenHeight) * 2 / 3;
            params.height = params.width * 9 / 16;
        } else {
            params.width = Math.min(screenWidth, screenHeight) * 2 / 3;
            // Audio keeps the same width; its height wraps the title and the controls.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // For audio the surface is hidden, but the VideoView still plays the sound.
        videoView.setVisibility(video ? View.VISIBLE : View.INVISIBLE);
        container.setLayoutParams(params);
    }

    private void setFullScreen(boolean full) {
        fullScreen = full;
        applySize();
        if (zoomListener != null) {
            // The listener receives "zoomFull" or "zoomNormal" on each switch.
            zoomListener.onZoom(full ? "zoomFull" : "zoomNormal");
        }
    }

    @Override
    public void onClick(View v) {
        // a tap on a video switches between the window and full screen
        if (video) {
            // Taps on an audio window are ignored.
            setFullScreen(!fullScreen);
        }
    }
}

package com.android.mc.comp.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Lesson clock: shows the seconds since the class began as HH:mm:ss and adds one every second
 * while running. setTotalTime gives the seconds already gone, run() starts the ticking,
 * setRun(false) stops it.
 */
public class TimeTextView extends TextView implements Runnable {
    private int totalTime;
    private boolean run;

    public TimeTextView(Context context) {
        super(context);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTotalTime(int seconds) {
        this.totalTime = seconds;
    }

    public boolean isRun() {
        return run;
    }

    public void setRun(boolean run) {
        this.run = run;
        if (!run) {
            removeCallbacks(this);
        }
    }

    /** Shows the current time and sets it as the text. */
    public String getTimeString() {
        String time = String.format(Locale.US, "%02d:%02d:%02d",
                totalTime / 3600, (totalTime / 60) % 60, totalTime % 60);
        setText(time);
        return time;
    }

    @Override
    public void run() {
        removeCallbacks(this);
        if (!run) {
            return;
        }
        getTimeString();
        totalTime++;
        postDelayed(this, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }
}

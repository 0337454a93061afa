package com.pelvano.rab.play;

import android.app.Activity;
import android.content.Intent;

import com.pelvano.rab.view.PlayRecordedActivity;

/**
 * Plays a recorded lesson of the new format: every track (.txt) and sound part (.mp3) in the
 * lesson's folder, in name order.
 */
public class RecordedPlayer {
    private Activity activity;

    public RecordedPlayer(Activity activity) {
        this.activity = activity;
    }

    /** datas: lesson folder, title, lesson id. */
    public void play(String[] datas) {
        Intent intent = new Intent(activity, PlayRecordedActivity.class);
        intent.putExtra("sdCardPath", datas[0]);
        intent.putExtra("title", datas[1]);
        intent.putExtra("lessonId", datas[2]);
        activity.startActivity(intent);
    }
}

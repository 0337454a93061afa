/*
 * Replays a recorded lesson by a 100 ms tick that reads one playback position and redraws the
 * board and background for it. onCreate gathers the track and sound files, loadTracks parses them
 * into time-stamped strokes and backgrounds, and start plays the sound parts one after another.
 * The position comes from the MediaPlayer while a part plays and from the clock once sound is
 * over, so strokes after the last sound still appear. Pausing stops both player and tick, and
 * onDestroy clears the shared stroke store so the next lesson starts empty.
 */
package com.pelvano.rab.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norlebex.R;
import com.pelvano.library.model.domain.RecordItem;
import com.pelvano.rab.play.RecordDataHandler;
import com.pelvano.rab.play.RecordManager;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.RecordParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Plays a recorded lesson: the teacher's voice and, in step with it, the strokes of teacher
 * (red) and student (blue) on the board over the courseware pictures of the moment.
 * Extras: title; sdCard (old format: one segment, sdCard + ".txt" and sdCard + ".mp3") or only
 * sdCardPath (new format: every .txt and .mp3 of that lesson folder, in name order). Pictures
 * are taken from sdCardPath when they were downloaded there, else from their URL.
 */
public class PlayRecordedActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One tick every 100 ms, so a stroke shows at most about that long after its time.
     */
    private static final long TICK_MS = 100;

    private String sdCardPath;
    private List<Stroke> strokes = new ArrayList<Stroke>();
    private List<Background> backgrounds = new ArrayList<Background>();
    private List<File> audioFiles = new ArrayList<File>();

    private BoardView boardView;
    private ImageView backgroundImage;
    private Button playButton;
    private TextView timeText;
    private Handler handler = new Handler();

    private MediaPlayer player;
    /**
     * Index of the sound part playing now; audioOffset is the summed length of the parts before
     * it.
     */
    private int audioIndex;
    private long audioOffset;
    private boolean audioDone;
    private boolean paused;
    private boolean finished;
    /**
     * Clock origin used when there is no sound playing to follow, shifted forward by every pause.
     */
    private long clockStart;
    private long clockPausedAt;
    /**
     * Index into backgrounds of the picture shown, -1 before any; keeps the picture from being
     * reloaded every tick.
     */
    private int shownBackground = -1;

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
            // The tick reposts itself only while playing; resume and start post it again.
            if (!finished && !paused) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_recorded_activity);
        ((TextView) findViewById(R.id.text_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.id_left_linear).setOnClickListener(this);
        playButton = (Button) findViewById(R.id.record_play);
        playButton.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.record_time);
        backgroundImage = (ImageView) findViewById(R.id.record_background);
        boardView = new BoardView(this);
        ((FrameLayout) findViewById(R.id.record_board)).addView(boardView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        sdCardPath = getIntent().getStringExtra("sdCardPath");
        String sdCard = getIntent().getStringExtra("sdCard");
        List<File> tracks = new ArrayList<File>();
        // The sdCard extra wins over sdCardPath; with neither, nothing is loaded and playback ends
        // on the first tick.
        if (sdCard != null) {
            tracks.add(new File(sdCard + ".txt"));
            audioFiles.add(new File(sdCard + ".mp3"));
        } else if (sdCardPath != null) {
            tracks.addAll(filesOf(sdCardPath, ".txt"));
            audioFiles.addAll(filesOf(sdCardPath, ".mp3"));
        }
        loadTracks(tracks);
        start();
    }

    private List<File> filesOf(String folder, String suffix) {
        List<File> found = new ArrayList<File>();
        File[] files = new File(folder).listFiles();
        if (files != null) {
            // Sorting by path puts the parts in name order; empty files are skipped.
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().endsWith(suffix) && file.length() > 0) {
                    found.add(file);
                }
            }
        }
        return found;
    }

    private void loadTracks(List<File> tracks) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        List<String> lines = new ArrayList<String>();
        // Lines of all tracks are joined in file order and parsed as one stream; a file that fails
        // to read shows a toast, keeps the lines read before the failure, and the rest still load.
        for (File track : tracks) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(track));
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
                reader.close();
            } catch (IOException e) {
                Toast.makeText(this, "文件错误", Toast.LENGTH_SHORT).show();
            }
        }
        List<RecordItem> items = new RecordParser(lines, metrics.widthPixels, metrics.heightPixels).parse();
        // the list screen may have handed the strokes over already
        boolean handedOver = !RecordDataHandler.isEmpty();
        for (RecordItem item : items) {
            String type = item.getType();
            if (type.equals("teacher") || type.equals("student")) {
                // Strokes from the files are stored only when the store was empty, so handed-over
                // strokes are not doubled.
                if (!handedOver) {
                    if (type.equals("teacher")) {
                        RecordDataHandler.setTeacherData(item.getMessage());
                    } else {
                        RecordDataHandler.setStudentData(item.getMessage());
                    }
                }
            } else if (type.equals("coursewareAddress") && !item.getCoursewarePaths().isEmpty()) {
                // A background's message is its start time in ms; only the first courseware path
                // is used.
                backgrounds.add(new Background(Long.parseLong(item.getMessage()), item.getCoursewarePaths().get(0)));
            } else if (type.equals("uploadpic")) {
                backgrounds.add(new Background(Long.parseLong(item.getMessage()), item.getUploadPicPath()));
            }
        }
        // Strokes are built from the store, not from the items, so handed-over strokes play the
        // same way.
        for (String message : RecordDataHandler.getTeacherData()) {
            addStroke(message, true, metrics);
        }
        for (String message : RecordDataHandler.getStudentData()) {
            addStroke(message, false, metrics);
        }
    }

    private void addStroke(String message, boolean teacher, DisplayMetrics metrics) {
        // A stroke message is "time|x1,y1,x2,y2,..."; any other shape is dropped.
        String[] parts = message.split("\\|");
        if (parts.length != 2) {
            return;
        }
        try {
            // Even indexes are x and odd are y: on a 1080 by 1920 screen, "540,960" becomes
            // 0.5,0.5, drawn later at the middle of the board.
            String[] values = parts[1].split(",");
            float[] points = new float[values.length];
            for (int i = 0; i < values.length; i++) {
                // back to a share of the screen, so the board can use its own size
                points[i] = Float.parseFloat(values[i]) / (i % 2 == 0 ? metrics.widthPixels : metrics.heightPixels);
            }
            strokes.add(new Stroke(Long.parseLong(parts[0]), teacher, points));
        } catch (NumberFormatException e) {
            // a broken stroke is left out
        }
    }

    private void start() {
        finished = false;
        paused = false;
        audioIndex = 0;
        audioOffset = 0;
        // With no sound files the clock alone drives playback from the start.
        audioDone = audioFiles.isEmpty();
        shownBackground = -1;
        // -1 hides every stroke timed at 0 or later, clearing the board for a replay.
        boardView.drawUntil(-1);
        clockStart = SystemClock.elapsedRealtime();
        playButton.setText("暂停");
        if (!audioDone) {
            playAudio();
        }
        handler.post(tick);
    }

    private void playAudio() {
        releasePlayer();
        player = new MediaPlayer();
        try {
            player.setDataSource(audioFiles.get(audioIndex).getPath());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The finished part's length moves the offset on, so positions keep counting
                    // across parts: after parts of 60000 and 45000 ms the next starts at 105000.
                    audioOffset += mp.getDuration();
                    audioIndex++;
                    if (audioIndex < audioFiles.size()) {
                        playAudio();
                    } else {
                        audioDone = true;
                        // Setting the clock back by the total sound length makes it continue from
                        // where the sound stopped.
                        clockStart = SystemClock.elapsedRealtime() - audioOffset;
                        releasePlayer();
                    }
                }
            });
            player.prepare();
            player.start();
        } catch (IOException e) {
            // A part that cannot be opened ends the sound there; playback carries on by the clock
            // from the offset reached.
            audioDone = true;
            clockStart = SystemClock.elapsedRealtime() - audioOffset;
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Milliseconds played: the sound's position while it runs, else the clock. */
    private long position() {
        if (player != null) {
            return audioOffset + player.getCurrentPosition();
        }
        if (audioDone) {
            return SystemClock.elapsedRealtime() - clockStart;
        }
        // Between parts, with no player, the position holds at the sum of the finished parts.
        return audioOffset;
    }

    private void update() {
        long now = position();
        boardView.drawUntil(now);
        // Picks the last background in list order whose time has come; nothing is shown until the
        // first one's time.
        int background = -1;
        for (int i = 0; i < backgrounds.size(); i++) {
            if (backgrounds.get(i).time <= now) {
                background = i;
            }
        }
        if (background != shownBackground && background >= 0) {
            shownBackground = background;
            showBackground(backgrounds.get(background).path);
        }
        // The latest stroke time; playback counts as over when sound is done and the position
        // reaches it, at once if there are no strokes.
        long last = 0;
        for (Stroke stroke : strokes) {
            last = Math.max(last, stroke.time);
        }
        timeText.setText(format(now));
        if (audioDone && now >= last) {
            // Setting finished stops the tick from reposting and turns the button into replay.
            finished = true;
            playButton.setText("重播");
            timeText.setText(format(now) + "  播放完毕");
        }
    }

    private void showBackground(String path) {
        // The file name is the last path part without its query: ".../img/p1.png?v=2" is looked
        // for as p1.png in sdCardPath.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        File local = sdCardPath == null ? null : new File(sdCardPath, name);
        if (local != null && local.exists()) {
            Glide.with(this).load(local).into(backgroundImage);
        } else {
            Glide.with(this).load(path).into(backgroundImage);
        }
    }

    private String format(long ms) {
        // Whole seconds as minutes:seconds; 125400 ms gives "02:05", and minutes past 99 show all
        // their digits.
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_left_linear) {
            finish();
        } else if (v.getId() == R.id.record_play) {
            // Three states: finished replays from the start, paused resumes, playing pauses.
            if (finished) {
                start();
            } else if (paused) {
                paused = false;
                // Shifting the clock origin by the paused time keeps clock-driven positions from
                // jumping ahead.
                clockStart += SystemClock.elapsedRealtime() - clockPausedAt;
                if (player != null) {
                    player.start();
                }
                playButton.setText("暂停");
                handler.post(tick);
            } else {
                paused = true;
                clockPausedAt = SystemClock.elapsedRealtime();
                if (player != null) {
                    // The player keeps its position while paused; the tick stops at its next run
                    // because paused is set.
                    player.pause();
                }
                playButton.setText("播放");
            }
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        releasePlayer();
        // Clears the shared strokes so the next lesson opened does not reuse this one's.
        RecordManager.reset();
        super.onDestroy();
    }

    private static class Stroke {
        /**
         * Stroke time in the same ms scale as position(); points are x,y pairs as shares of the
         * screen.
         */
        long time;
        boolean teacher;
        float[] points;

        Stroke(long time, boolean teacher, float[] points) {
            this.time = time;
            this.teacher = teacher;
            this.points = points;
        }
    }

    private static class Background {
        long time;
        String path;

        Background(long time, String path) {
            this.time = time;
            this.path = path;
        }
    }

    /** Draws the strokes whose time has come. */
    private class BoardView extends View {
        private Paint teacherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint studentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private long until = -1;

        BoardView(Context context) {
            super(context);
            float width = 3 * context.getResources().getDisplayMetrics().density;
            teacherPaint.setColor(Color.RED);
            teacherPaint.setStrokeWidth(width);
            studentPaint.setColor(Color.BLUE);
            studentPaint.setStrokeWidth(width);
        }

        void drawUntil(long time) {
            if (time != until) {
                until = time;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int w = getWidth();
            int h = getHeight();
            for (Stroke stroke : strokes) {
                if (stroke.time > until) {
                    continue;
                }
                Paint paint = stroke.teacher ? teacherPaint : studentPaint;
                float[] p = stroke.points;
                // Consecutive points are joined by lines: 6 values give two segments, a single
                // pair draws nothing, and a trailing odd value is ignored.
                for (int i = 0; i + 3 < p.length; i += 2) {
                    // Shares are scaled by the board's own size, not the screen's.
                    canvas.drawLine(p[i] * w, p[i + 1] * h, p[i + 2] * w, p[i + 3] * h, paint);
                }
            }
        }
    }
}

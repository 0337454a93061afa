package com.pelvano.student.mobile.utils;

import com.pelvano.library.model.domain.RecordItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the lines of a recorded lesson's track file. A line is "time|type|payload":
 * <ul>
 * <li>teacher / student: a stroke "x1,y1,x2,y2,..." in thousandths of the board's width and
 * height;</li>
 * <li>coursewareAddress: the courseware image URLs shown from then on, comma separated;</li>
 * <li>uploadpic: the URL of a picture put on the board.</li>
 * </ul>
 * time is milliseconds from the start of the recording. A line without "|" is a teacher stroke
 * at time 0. For strokes the item's message is "time|x1,y1,..." with the points scaled to the
 * given screen size; for the other two types the message is the time.
 */
public class RecordParser {
    private static final float BOARD_UNITS = 1000f;
    private List<String> lines;
    private int screenWidth;
    private int screenHeight;

    public RecordParser(List<String> lines, int screenWidth, int screenHeight) {
        this.lines = lines;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /** Malformed lines are skipped. */
    public List<RecordItem> parse() {
        List<RecordItem> items = new ArrayList<RecordItem>();
        for (String line : lines) {
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            String time = "0";
            String type = "teacher";
            String payload = line;
            if (line.contains("|")) {
                String[] parts = line.split("\\|", 3);
                if (parts.length < 3) {
                    continue;
                }
                time = parts[0].trim();
                type = parts[1].trim();
                payload = parts[2].trim();
            }
            try {
                Long.parseLong(time);
            } catch (NumberFormatException e) {
                continue;
            }
            RecordItem item = new RecordItem();
            item.setType(type);
            if (type.equals("teacher") || type.equals("student")) {
                String points = scale(payload);
                if (points == null) {
                    continue;
                }
                item.setMessage(time + "|" + points);
            } else if (type.equals("coursewareAddress")) {
                item.setMessage(time);
                List<String> paths = new ArrayList<String>();
                for (String path : Arrays.asList(payload.split(","))) {
                    if (path.trim().length() > 0) {
                        paths.add(path.trim());
                    }
                }
                item.setCoursewarePaths(paths);
            } else if (type.equals("uploadpic")) {
                item.setMessage(time);
                item.setUploadPicPath(payload);
            } else {
                continue;
            }
            items.add(item);
        }
        return items;
    }

    // "x1,y1,x2,y2" in board units -> the same in screen pixels; null when malformed
    private String scale(String payload) {
        String[] values = payload.split(",");
        if (values.length < 4 || values.length % 2 != 0) {
            return null;
        }
        StringBuilder scaled = new StringBuilder();
        try {
            for (int i = 0; i < values.length; i++) {
                float value = Float.parseFloat(values[i].trim());
                int size = i % 2 == 0 ? screenWidth : screenHeight;
                if (i > 0) {
                    scaled.append(',');
                }
                scaled.append(Math.round(value / BOARD_UNITS * size));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return scaled.toString();
    }
}

package com.android.mc.utils;

/**
 * Pen colour index (0 red, 1 blue, 2 green, 3 black) to the colour name the board speaks.
 */
public class PenColorUtil {
    public static final String[] COLORS = {"red", "blue", "green", "black"};

    public static String toColor(int index) {
        if (index < 0 || index >= COLORS.length) {
            return COLORS[0];
        }
        return COLORS[index];
    }
}

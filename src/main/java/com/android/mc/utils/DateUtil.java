package com.android.mc.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers. Input dates are "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"
 * or milliseconds.
 */
public class DateUtil {
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** Parses a date text; null when it has none of the known forms. */
    private static Date parse(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        date = date.trim();
        if (date.matches("\\d{10,}")) {
            return new Date(Long.parseLong(date));
        }
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
            } catch (ParseException e) {
            }
        }
        return null;
    }

    /** Formats a date text with the pattern; "" when the date can't be read. */
    public static String format(String date, String pattern) {
        Date d = parse(date);
        if (d == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
    }

    public static String formatDate(String date, String pattern) {
        return format(date, pattern);
    }

    /** The time of day, "HH:mm". */
    public static String formatTime(String date) {
        return format(date, "HH:mm");
    }

    /** Day of the week of a "yyyy-MM-dd" date, e.g. "星期一". */
    public static String getWeek(String date) {
        Date d = parse(date);
        if (d == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String getWeekDay(String date) {
        return getWeek(date);
    }
}

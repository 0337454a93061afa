package com.pelvano.student.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Despite the name, a small wrapper around one named SharedPreferences file (the schedule filter
 * keeps its picks in "screenInfo").
 */
public class DateUtils2 {
    private SharedPreferences preferences;

    public DateUtils2(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}

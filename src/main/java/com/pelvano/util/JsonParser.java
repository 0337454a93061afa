package com.pelvano.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson parsing to a class or a generic type (e.g. new TypeToken<List<X>>(){}.getType()).
 */
public class JsonParser {
    private static final Gson gson = new Gson();

    public static Object fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}

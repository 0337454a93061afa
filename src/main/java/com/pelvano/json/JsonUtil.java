package com.pelvano.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson conversions.
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static Object fromJson(String json, Class<?> clazz) {
        return gson.fromJson(json, clazz);
    }

    /** A JSON array to a list; type is the list's type (new TypeToken<List<X>>(){}.getType()). */
    public static List fromJsonList(String json, Type type) {
        return (List) gson.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}

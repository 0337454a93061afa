package com.pelvano.libs.ucpaas.common;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns a JSON object text into a JsonMap (one level; nested objects and arrays stay JSONObject /
 * JSONArray and are converted by the JsonMap getters).
 */
public class JsonParseHelper {

	private static final String TAG = "JsonParseHelper";

	/** an empty JsonMap when json is null or not a JSON object */
	public static JsonMap<String, Object> getJsonMap(String json) {
		if (json == null || json.trim().length() == 0) {
			return new JsonMap<String, Object>();
		}
		try {
			return getJsonMap(new JSONObject(json.trim()));
		} catch (JSONException e) {
			Log.e(TAG, "not a JSON object: " + json);
			return new JsonMap<String, Object>();
		}
	}

	public static JsonMap<String, Object> getJsonMap(JSONObject object) {
		JsonMap<String, Object> map = new JsonMap<String, Object>();
		if (object == null) {
			return map;
		}
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, object.opt(key));
		}
		return map;
	}
}

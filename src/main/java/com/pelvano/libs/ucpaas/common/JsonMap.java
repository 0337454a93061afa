package com.pelvano.libs.ucpaas.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A HashMap with typed getters, as made by JsonParseHelper: values stay as org.json parsed them
 * (String, Integer, Long, Double, Boolean, JSONObject, JSONArray, JSONObject.NULL); the getters
 * convert on the way out.
 */
public class JsonMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	public JsonMap() {
		super();
	}

	public JsonMap(Map<? extends K, ? extends V> map) {
		super(map);
	}

	private static boolean isNull(Object v) {
		return v == null || v == JSONObject.NULL;
	}

	/** the value as text, or null when absent or JSON null */
	public String getString(Object key) {
		Object v = get(key);
		return isNull(v) ? null : v.toString();
	}

	/** the value as text, or def when absent or JSON null */
	public String getString(Object key, String def) {
		String s = getString(key);
		return s == null ? def : s;
	}

	/** the value as text, "" when absent or JSON null */
	public String getStr(Object key) {
		return getString(key, "");
	}

	/** the value as text, "" when absent or JSON null */
	public String getStringNoNull(Object key) {
		return getString(key, "");
	}

	/** the value as text, def when absent or JSON null */
	public String getStringNoNull(Object key, String def) {
		return getString(key, def);
	}

	/** the value as a whole number, 0 when absent or not a number */
	public int getInt(Object key) {
		return getInt(key, 0);
	}

	public int getInt(Object key, int def) {
		Object v = get(key);
		if (isNull(v)) {
			return def;
		}
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return (int) Double.parseDouble(v.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}



	/** true for Boolean true, "true" (any case) or "1"; false when absent */
	public boolean getBoolean(Object key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(Object key, boolean def) {
		Object v = get(key);
		if (isNull(v)) {
			return def;
		}
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		String s = v.toString().trim();
		return "true".equalsIgnoreCase(s) || "1".equals(s);
	}

	/**
	 * The value as a JsonMap: a JSONObject or a JSON text is parsed, a Map is copied. An empty
	 * JsonMap when absent or not an object.
	 */
	@SuppressWarnings("unchecked")
	public JsonMap<String, Object> getJsonMap(Object key) {
		Object v = get(key);
		if (v instanceof JsonMap) {
			return (JsonMap<String, Object>) v;
		}
		if (v instanceof JSONObject) {
			return JsonParseHelper.getJsonMap((JSONObject) v);
		}
		if (v instanceof Map) {
			return new JsonMap<String, Object>((Map<String, Object>) v);
		}
		if (v instanceof String) {
			return JsonParseHelper.getJsonMap((String) v);
		}
		return new JsonMap<String, Object>();
	}

	/**
	 * The value as a list of JsonMap: a JSONArray (or its text) of objects, or a List of maps.
	 * Elements that are not objects are left out; an empty list when absent.
	 */
	@SuppressWarnings("unchecked")
	public List<JsonMap<String, Object>> getList_JsonMap(Object key) {
		Object v = get(key);
		List<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
		if (v instanceof String) {
			try {
				v = new JSONArray((String) v);
			} catch (JSONException e) {
				return list;
			}
		}
		if (v instanceof JSONArray) {
			JSONArray arr = (JSONArray) v;
			for (int i = 0; i < arr.length(); i++) {
				Object o = arr.opt(i);
				if (o instanceof JSONObject) {
					list.add(JsonParseHelper.getJsonMap((JSONObject) o));
				}
			}
		} else if (v instanceof List) {
			for (Object o : (List<Object>) v) {
				if (o instanceof JsonMap) {
					list.add((JsonMap<String, Object>) o);
				} else if (o instanceof JSONObject) {
					list.add(JsonParseHelper.getJsonMap((JSONObject) o));
				} else if (o instanceof Map) {
					list.add(new JsonMap<String, Object>((Map<String, Object>) o));
				}
			}
		}
		return list;
	}

	/**
	 * The value as a list of texts: a JSONArray (or its text) or a List; JSON nulls become "".
	 * An empty list when absent.
	 */
	public List<String> getList_String(Object key) {
		Object v = get(key);
		List<String> list = new ArrayList<String>();
		if (v instanceof String) {
			try {
				v = new JSONArray((String) v);
			} catch (JSONException e) {
				return list;
			}
		}
		if (v instanceof JSONArray) {
			JSONArray arr = (JSONArray) v;
			for (int i = 0; i < arr.length(); i++) {
				Object o = arr.opt(i);
				list.add(isNull(o) ? "" : o.toString());
			}
		} else if (v instanceof List) {
			for (Object o : (List<?>) v) {
				list.add(isNull(o) ? "" : o.toString());
			}
		}
		return list;
	}
}

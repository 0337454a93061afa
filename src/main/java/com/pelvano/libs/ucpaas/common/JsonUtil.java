package com.pelvano.libs.ucpaas.common;

/**
 * JSON text to JsonMap, as JsonParseHelper does.
 */
public class JsonUtil {

	public static JsonMap<String, Object> parseJsonMap(String json) {
		return JsonParseHelper.getJsonMap(json);
	}
}

/*
 * Turns a server JSON message, given as text or as a JsonMap, into its domin, command and content
 * fields, a count of content elements and the sender's ClassUserInfo.
 */
package com.pelvano.libs.business.models;

import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.common.JsonParseHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 	用户消息
 */
public class ServerToMessage {

	public JsonMap<String, Object> msg;
	public String domin;
	public String command;
	public String str;
	public int sum;
	
	public ClassUserInfo info;
	
	public ServerToMessage(JsonMap<String, Object> msg) {
		super();
		init(msg);
	}
	
	public ServerToMessage(String msg) {
		super();
		init(msg);
	}

	private void init(String msg) {
		init(JsonParseHelper.getJsonMap(msg));
	}
	
	private void init(JsonMap<String, Object> msg) {
		this.msg = msg;
		domin = msg.getStringNoNull("domin", "");
		command = msg.getStringNoNull("command", "");
		str = msg.getStringNoNull("content", "");
		try {
			JSONArray arr = new JSONArray(str);
			// Content that is not JSON array text, such as "hello", throws a JSONException that is
			// printed, and sum stays 0; "[1,2,3]" gives 3.
			sum = arr.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		info = new ClassUserInfo(msg.getJsonMap("user"));
	}
}

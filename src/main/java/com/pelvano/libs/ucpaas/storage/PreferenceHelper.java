package com.pelvano.libs.ucpaas.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvano.libs.business.models.ExpressionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one SharedPreferences: the one given, or the app's default preferences when
 * null is given. Every put is committed at once.
 */
public class PreferenceHelper {

	private final SharedPreferences sp;

	private PreferenceHelper(SharedPreferences sp) {
		this.sp = sp;
	}

	public static PreferenceHelper getInstance(Context context, SharedPreferences sp) {
		if (sp == null) {
			sp = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return new PreferenceHelper(sp);
	}

	/** the stored text, "" when absent */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	public String getString(String key, String def) {
		return sp.getString(key, def);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}


	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/** the stored number, 0 when absent */
	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	/** the list stored under key as JSON, an empty list when absent */
	public List<ExpressionInfo> getExpressionList(String key) {
		String json = sp.getString(key, "");
		if (json.length() == 0) {
			return new ArrayList<ExpressionInfo>();
		}
		List<ExpressionInfo> list = new Gson().fromJson(json,
				new TypeToken<List<ExpressionInfo>>() {
				}.getType());
		return list == null ? new ArrayList<ExpressionInfo>() : list;
	}

	public void putExpressionList(String key, List<ExpressionInfo> list) {
		sp.edit().putString(key, new Gson().toJson(list)).commit();
	}
}

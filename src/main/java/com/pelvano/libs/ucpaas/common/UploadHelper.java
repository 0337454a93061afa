package com.pelvano.libs.ucpaas.common;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Map;

/**
 * One shared AsyncHttpClient for the student screens' plain GET / POST requests.
 */
public class UploadHelper {

	private static final String TAG = "UploadHelper";
	private static UploadHelper instance;
	private final AsyncHttpClient client = new AsyncHttpClient();

	private UploadHelper() {
		client.setTimeout(30000);
	}

	public static synchronized UploadHelper getInstance() {
		if (instance == null) {
			instance = new UploadHelper();
		}
		return instance;
	}


	/** GET url with params (may be null) as the query */
	public void get(String url, Map<String, ?> params, ResponseHandlerInterface handler) {
		get(url, params, handler, "");
	}

	/** the same, logged under tag ("" for the default tag) */
	public void get(String url, Map<String, ?> params, ResponseHandlerInterface handler, String tag) {
		RequestParams rp = toParams(params);
		Log.d(tag == null || tag.length() == 0 ? TAG : tag, "GET " + url + " " + rp);
		client.get(url, rp, handler);
	}


	private static RequestParams toParams(Map<String, ?> params) {
		RequestParams rp = new RequestParams();
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				rp.put(e.getKey(), e.getValue() == null ? "" : e.getValue().toString());
			}
		}
		return rp;
	}
}

/*
 * Builds a GET URL from a base url plus ordered, form-encoded UTF-8 parameters, fetches it with
 * HttpURLConnection and returns the body as a UTF-8 string. WebClientArgs collects the parameters;
 * get calls getFullUrl, opens the connection with fixed timeouts, and turns a non-2xx status or an
 * IOException into null after logging it.
 */
package com.pelvano.libs.android;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Blocking HTTP GET (call it off the main thread). The parameters go in the query string, UTF-8.
 */
public class WebClient {

	private static final String TAG = "yimi.libs";
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 30000;

	public static class WebClientArgs {
		public final String url;
		/**
		 * LinkedHashMap keeps insertion order, so the query lists parameters in the order
		 * addParameter ran; a repeated name replaces the value but keeps its first position.
		 */
		public final Map<String, String> parameters = new LinkedHashMap<String, String>();

		public WebClientArgs(String url) {
			this.url = url;
		}

		public WebClientArgs addParameter(String name, String value) {
			parameters.put(name, value);
			return this;
		}

		/** url with the parameters appended after '?' (or '&' when the url already has a query) */
		public String getFullUrl() {
			if (parameters.isEmpty()) {
				return url;
			}
			StringBuilder sb = new StringBuilder(url);
			if (url.indexOf('?') < 0) {
				sb.append('?');
			} else if (!url.endsWith("?") && !url.endsWith("&")) {
				sb.append('&');
			}
			boolean first = true;
			for (Map.Entry<String, String> e : parameters.entrySet()) {
				if (!first) {
					sb.append('&');
				}
				first = false;
				// Names and values are both encoded, so a space becomes '+' and '&' becomes %26; a
				// null value is sent empty, as "k=".
				sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
			}
			return sb.toString();
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Returns the response body, or null when the request fails or the status is not 2xx.
	 */
	public static String get(WebClientArgs args) {
		HttpURLConnection conn = null;
		try {
			String url = args.getFullUrl();
			Log.i(TAG, "GET " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			// getResponseCode sends the request; any status outside 200..299 returns null before
			// the body is read.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.e(TAG, "GET " + url + " -> HTTP " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "GET failed: " + e.getMessage());
			return null;
		} finally {
			// Runs on every path, including the early null return for a bad status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

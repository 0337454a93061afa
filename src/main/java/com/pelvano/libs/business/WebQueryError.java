package com.pelvano.libs.business;

/**
 * A failed web query: code (0 bad input, -1 request/server failure) and the text to show.
 */
public class WebQueryError {
	public final int code;
	public final String message;

	public WebQueryError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "[" + code + "]" + message;
	}
}

package com.pelvano.libs.android;

/**
 * Small string helpers.
 */
public final class Strings {

	private Strings() {
	}

	/** true for null or "" */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** the number in s, or def when s is null or not a whole number */
	public static int parseInt(String s, int def) {
		if (isNullOrEmpty(s)) {
			return def;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}

package com.pelvano.libs.ucpaas.utils;

/**
 * String helpers of the ucpaas libs.
 */
public class StringUtils {

	/** "" for null, otherwise s */
	public static String getNullis(String s) {
		return s == null ? "" : s;
	}
}

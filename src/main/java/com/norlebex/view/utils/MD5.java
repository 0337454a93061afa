package com.norlebex.view.utils;

import com.pelvano.libs.ucpaas.utils.Md5Util;

/**
 * MD5 of a text (UTF-8) as 32 lowercase hex digits.
 */
public class MD5 {

	public static String getMD5(String text) {
		try {
			return Md5Util.makeMd5Sum(text.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			return Md5Util.makeMd5Sum(text.getBytes());
		}
	}
}

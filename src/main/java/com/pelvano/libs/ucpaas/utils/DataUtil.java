package com.pelvano.libs.ucpaas.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Input checks and the current time as text.
 */
public class DataUtil {

	/** the current local time in the given SimpleDateFormat pattern */
	public static String getCurTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	/** user name: 5-16 characters, a letter first, then letters and digits */
	public static boolean checkAccount(String account) {
		return account != null && Pattern.matches("^[a-zA-Z][a-zA-Z0-9]{4,15}$", account);
	}

	/** password: 5-16 of letters, digits and _ , . - / */
	public static boolean checkPasswprd(String password) {
		return password != null && Pattern.matches("^[a-zA-Z0-9_,.\\-/]{5,16}$", password);
	}

	/** mainland mobile number: 11 digits starting with 1 */
	public static boolean checkMobileNO(String mobile) {
		return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	public static boolean isEmail(String email) {
		return email != null
				&& Pattern.matches("^[\\w.+\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+$", email);
	}
}

package com.pelvano.libs.android;

/**
 * The libs' unchecked exception, with factories for the usual cases.
 */
public class Exceptions extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public Exceptions(String message) {
		super(message);
	}

	public Exceptions(String message, Throwable cause) {
		super(message, cause);
	}

	public static Exceptions newInstance(String message) {
		return new Exceptions(message);
	}

	public static Exceptions newInstance(Throwable cause) {
		return new Exceptions(cause == null ? null : cause.getMessage(), cause);
	}

	/** argument was null or empty; where names the method */
	public static Exceptions newNullArgumentException(String argName, String where) {
		return new Exceptions("Argument '" + argName + "' is null or empty: " + where);
	}

	/** argument had a wrong value; where names the method */
	public static Exceptions newIllegalArgumentException(String argName, String where) {
		return new Exceptions("Argument '" + argName + "' is illegal: " + where);
	}
}

package com.pelvano.libs.myenum;

/**
 * 用户身份。UserType_0 老师(主讲人，邀请方 "0")，UserType_1 学生(被邀请方 "1")。
 * toString() gives the code that goes into the "usertype" key of a message.
 */
public enum UserType {
	UserType_0("0"), // 老师
	UserType_1("1"); // 学生

	private final String code;

	UserType(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}

	/**
	 * Reads a code ("0"/"1") or a constant name; anything else gives null.
	 */
	public static UserType getUserType(String type) {
		for (UserType t : values()) {
			if (t.code.equals(type) || t.name().equals(type)) {
				return t;
			}
		}
		return null;
	}
}

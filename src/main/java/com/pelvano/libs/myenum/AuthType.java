package com.pelvano.libs.myenum;

/**
 * 授权状态。toString() gives the code sent as the content of an auth command.
 */
public enum AuthType {
	AuthType_0("0"), // 拒绝主讲人身份
	AuthType_1("1"), // 接受主讲人身份
	AuthType_2("2"), // 授权书写
	AuthType_3("3"), // 取消书写授权
	AuthType_4("4"); // 请求授予主讲人身份

	private final String code;

	AuthType(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}

	public static AuthType getAuthType(String type) {
		for (AuthType t : values()) {
			if (t.code.equals(type) || t.name().equals(type)) {
				return t;
			}
		}
		return null;
	}
}

package com.pelvano.libs.myenum;

/**
 * 消息的域，toString() is the "domin" value of a class socket message.
 */
public enum DominType {
	Type_client("client"), // 客户端: 进入/退出教室, 心跳
	Type_server("server"), // 服务器: 在线用户, 用户下线
	Type_draw("draw"),     // 绘图
	Type_page("page"),     // 翻页
	Type_auth("auth");     // 授权

	private final String value;

	DominType(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}

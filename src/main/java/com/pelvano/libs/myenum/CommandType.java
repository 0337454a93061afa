package com.pelvano.libs.myenum;

/**
 * 消息命令，名字为 Type_域_命令。toString() is the "command" value of a class socket message,
 * compared with ServerToMessage.command by the receivers.
 */
public enum CommandType {
	// client
	Type_client_enterRoom("enterRoom"), // 进入教室, content: lessonId
	Type_client_exitRoom("exitRoom"), // 退出教室, content: lessonId
	Type_client_heartBeat("heartBeat"), // 心跳, content: lessonId
	// server
	Type_server_allUsersOnline("allUsersOnline"), // 有人进入, content: 在线用户列表, user: 进入者
	Type_server_userOffline("userOffline"), // 有人退出, user: 退出者
	// draw
	Type_draw_pencil("pencil"), // content: {path, color}
	Type_draw_eraser("eraser"), // content: "x,y,x,y..."
	Type_draw_picture("picture"), // content: {url, page, width, height}
	Type_draw_courseware("courseware"), // content: [url...]
	Type_draw_color("color"),
	Type_draw_undo("undo"),
	Type_draw_redo("redo"),
	Type_draw_clear("clear"),
	Type_draw_magicface("magicface"), // content: 表情编号
	// page
	Type_page_add("add"), // content: 页号
	Type_page_delete("delete"),
	Type_page_goToPage("goToPage"),
	// auth
	Type_auth_authDraw("authDraw"), // "1" 授权 / "0" 取消
	Type_auth_authSpeaker("authSpeaker"),
	Type_auth_acceptSpeaker("acceptSpeaker"); // AuthType code

	private final String value;

	CommandType(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}

package com.pelvano.libs.im.model.enums;

/**
 * 请求与授权 (domain auth); name() is the command (or domain) text of a message.
 */
public enum AuthCommand {
	enterRoomRequest, // 请求进入教室
	enterRoom, // 老师允许进入
	control, // 书写授权 {userId, auth}
	gotoPageRequest, // 请求翻页
	gotoPage, // 翻页授权
	exit // 请离教室
}

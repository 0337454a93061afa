package com.pelvano.libs.im.model.enums;

/**
 * 服务器消息 (domain server); name() is the command (or domain) text of a message.
 */
public enum ServerCommand {
	enterRoom, // 有人进入
	exitRoom, // 有人退出
	disconnect, // 有人掉线
	onlineState, // 在线用户
	enterFailed, // 进入失败
	startClass, // 开始上课
	synchronize, // 同步消息
	deviceInfos // 各端设备信息
}

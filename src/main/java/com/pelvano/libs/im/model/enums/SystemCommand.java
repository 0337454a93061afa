package com.pelvano.libs.im.model.enums;

/**
 * 系统命令 (domain system); name() is the command (or domain) text of a message.
 */
public enum SystemCommand {
	changeAudio, // 切换声道
	exitRoom // 退出教室
}

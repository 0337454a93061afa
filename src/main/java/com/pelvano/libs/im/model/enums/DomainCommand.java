package com.pelvano.libs.im.model.enums;

/**
 * 消息的域; name() is the command (or domain) text of a message.
 */
public enum DomainCommand {
	system,
	server,
	auth,
	control,
	page,
	draw
}

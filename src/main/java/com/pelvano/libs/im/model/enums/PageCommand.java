package com.pelvano.libs.im.model.enums;

/**
 * 页命令 (domain page); name() is the command (or domain) text of a message.
 */
public enum PageCommand {
	gotoPage, // 到某页
	insert, // 插入页
	delete // 删除页
}

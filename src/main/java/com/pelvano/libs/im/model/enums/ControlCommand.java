package com.pelvano.libs.im.model.enums;

/**
 * 老师的控制命令 (domain control); name() is the command (or domain) text of a message.
 */
public enum ControlCommand {
	settinginfo, // 设备设置 {userId, infos}
	avControl, // 音视频播放
	finishClass, // 下课
	magicface, // 表情
	zoomInOut, // 白板缩放
	changeAudioResponse // 切换声道的回复
}

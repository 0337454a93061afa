/*
 * Collects integer status codes and matching Chinese user messages for reconnection and for
 * classroom enter, wait and exit notices. getMessage packs a code and its text into an
 * android.os.Message.
 */
package com.pelvano.libs.business.models;

import android.os.Message;

public class Reconnect {
	
	public static final int RECONNECT_NUM = 15;
	
	public static final int ORTHER_SUCCESS = 100;
	public static final int ONESELF_SUCCESS = 110;
	
	public static final int ORTHER_ERROR = 101;
	public static final int ONESELF_ERROR = 111;
	
	public static final int RECONNECT_ERROR = 120;
	
	public static final String ORTHER_SUCCESS_MSG = "重连成功...";
	public static final String ORTHER_ERROR_MSG = "网络不稳定，请等待重连...";
	
	public static final String ONESELF_SUCCESS_MSG = "重连成功...";
	public static final String ONESELF_ERROR_MSG = "网络不稳定，正在重连...";
	
	public static final String RECONNECT_ERROR_MSG = "网络未连接，请先连接网络!!!";
	
	
	public static final String USER_INFO_ENTER_MSG = "进入教室...";
	/**
	 * Pass this through String.format with the awaited user's name to fill %1$s before showing it.
	 */
	public static final String USER_INFO_WAIT_MSG = "正在等待%1$s进入...";
	public static final String USER_INFO_EXIT_MSG = "退出教室...";
	
	
	/**
	 * what carries the code and obj the text, so a receiver reads msg.obj as a String.
	 */
	public static Message getMessage(int what, String content){
		Message msg = new Message();
		msg.what = what;
		msg.obj = content;
		return msg;
	}
}

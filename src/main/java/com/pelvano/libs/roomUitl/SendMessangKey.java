/*
 * Key names for the fields of command messages, both sent and returned: user details, the token
 * and content, and the picture and pencil fields.
 */
package com.pelvano.libs.roomUitl;

/**
 * 发送的命令 key
 */
public class SendMessangKey {
	public static final String Key_domin = "domin";
	public static final String Key_userID = "userID";
	// 发送
	public static final String Key_command = "command";
	public static final String Key_usertype = "usertype";
	public static final String Key_usericon = "usericon";
	public static final String Key_user = "user";// 客户端
	public static final String Key_username = "username";
	// 返回的Key
	public static final String Key_content = "content";
	public static final String Key_token = "token";
	// 图片发送信息的Key
	public static final String Key_picture_url = "url";
	public static final String Key_picture_page = "page";
	public static final String Key_picture_width = "width";
	public static final String Key_picture_height = "height";
	public static final String Key_pencil_color = "color";
	public static final String Key_pencil_path = "path";

}

/*
 * Process-wide classroom constants and shared state: three untagged message names, two mutable
 * flags and a shared lesson-document array, followed by two groups of event names. By the comments
 * over the groups, the "a_" values are sent through the local interface and the "s_" values come
 * back from it. Every value in a group differs from the others in that group, and no "a_" value
 * can equal an "s_" one, so a receiver can tell any two apart with equals.
 */
package com.pelvano.libs.roomUitl;

import com.pelvano.libs.business.models.LessonDoc;

public class ServiceDataUitl {
	public static final String CLASS_MESSAGE = "message";
	public static final String STOP_SOCKET = "stopsocket";
	public static final String ALL_START = "allstart";
	/**
	 * Static and non-final, so every class in the process reads and writes this one value, which
	 * starts at 0; any other value is set outside this class.
	 */
	public static int stop_socket = 0;// 回到后台标示
	/**
	 * Shared the same way as stop_socket, and it also starts at 0.
	 */
	public static int all_start = 0;// 是否加入房间
	/**
	 * Stays null until some code assigns an array, so readers must check for null before indexing
	 * it.
	 */
	public static LessonDoc[] lessonDac;

	// ////////////////本地接口发送///////////////////
	public final static String A_LESSON_DOC = "a_lesson_doc";
	public final static String A_LESSON_DOC_ITEM = "a_lesson_doc_item";
	public final static String A_CANVAS_LESSON = "a_canvas_lesson";
	public final static String A_UP_PAGE = "a_up_page";
	public final static String A_NEXT_PAGE = "a_next_page";
	public final static String A_ADD_PAGE = "a_add_page";
	public final static String A_DELETE_PAGE = "a_delete_page";
	public final static String A_GO_HOW_PAGE = "a_go_how_page";
	/**
	 * Receivers compare the string value and not the constant name, so a name can differ from its
	 * value; this one holds "a_photoalbum".
	 */
	public final static String A_PHONETOALBUM = "a_photoalbum";
	public final static String A_EXIT_CLASS = "a_exit_class";
	public final static String A_PHONETOGRAPH = "a_photograph";
	public final static String A_TYPE_PENCIL = "a_type_pencil";
	public final static String A_TYPE_CAPTURE_SCREEN = "a_type_capture_screen";
	public final static String A_PENCEL_COLOR_BLACK = "a_type_pencel_black";
	public final static String A_PENCEL_COLOR_YELLOW = "a_type_pencel_yellow";
	public final static String A_PENCEL_COLOR_BLUE = "a_type_pencel_blue";
	public final static String A_PENCEL_COLOR_RED = "a_type_pencel_red";
	/**
	 * Despite the COLOR_WRITE name, the value sent is "a_type_rubber", and that string is what a
	 * matcher sees.
	 */
	public final static String A_PENCEL_COLOR_WRITE = "a_type_rubber";
	public final static String A_CANCEL_LOCAL_LAST_DRAW = "a_cancelLocalLastDraw";
	public final static String A_REDO_LOCAL_LAST_DRAW = "a_redoLocalLastDraw";
	public final static String A_CLEAR_LOCAL_BOARDS = "a_clearLocalBoards";
	public final static String A_AUTHORIZE = "a_authorize";
	public final static String A_AUTHORIZE_YES = "a_authorize_yes";
	public final static String A_AUTHORIZE_NO = "a_authorize_no";
	public final static String A_MUTE = "a_mute";
	public final static String A_CALL_PHONE = "a_call_phone";
	public final static String A_INIT_ROOM = "a_init_room";
	public final static String A_YZX_CALL_SUCCESS_PEER = "a_yzx_call_success_peer";
	public final static String A_START_MUTE_LESSON = "a_start_mute_lesson";
	public final static String A_START_LESSON = "a_start_lesson";
	public final static String A_PHONE_ANSWER = "a_phone_answer";
	public final static String A_HANGUP = "a_hangup";
	public final static String A_SEND_COURSEWARE_LIST = "a_send_courseware_list";
	public final static String A_SEND_MAGICFACE = "a_send_magicface";

	// ////////////////本地接口返回///////////////////
	public final static String S_LESSON_DOC = "s_lesson_doc";
	/**
	 * Some values mirror an "a_" value with only the prefix changed, for example "s_lesson_doc"
	 * beside "a_lesson_doc"; others, such as S_CANVAS_INIT against A_CANVAS_LESSON, do not.
	 */
	public final static String S_LESSON_DOC_ITEM = "s_lesson_doc_item";
	public final static String S_CANVAS_INIT = "s_canvas_init";
	public final static String S_CHANGE_PAGE_EVENT = "s_change_page_event";
	public final static String S_EXIT_CLASS = "s_exit_class";
	/**
	 * The value is "s_go_how_page", with no error part, so code that matches this event has to use
	 * that exact string.
	 */
	public final static String S_GO_HOW_PAGE_ERROR = "s_go_how_page";
	public final static String S_TOAST_EVENT_APP_PRINT = "s_toast_event_app_print";
	public final static String S_UPLOAD_IAMGE_SUCCESS = "s_upload_iamge_success";
	public final static String S_LOGIN_CLASS_SUCCESS = "s_login_class_success";
	public final static String S_LOGIN_CLASS_FAILURE = "s_login_class_failure";
	public final static String S_REMEBER_LAST_DATA = "s_remeber_last_data";
	public final static String S_RECONNECTION = "s_reconnection";
	public final static String S_PEER_EXIT_CLASS = "s_peer_exit_class"; // 对方退出教室
	public final static String S_PENCEL_COLOR_BLACK = "s_type_pencel_black";
	public final static String S_PENCEL_COLOR_YELLOW = "s_type_pencel_yellow";
	public final static String S_PENCEL_COLOR_BLUE = "s_type_pencel_blue";
	public final static String S_PENCEL_COLOR_RED = "s_type_pencel_red";
	public final static String S_PENCEL_COLOR_WRITE = "s_type_rubber";
	public final static String S_AUTHORIZE_YES = "s_authorize_yes";
	public final static String S_AUTHORIZE_NO = "s_authorize_no";
	public final static String S_MUTE_ANSWER = "s_mute_answer"; // 同意静音
	public final static String S_MUTE_YES = "s_mute_yes";
	public final static String S_MUTE_NO = "s_mute_no";
	public final static String S_TYPE_CAPTURE_SCREEN_NO = "s_type_capture_screen_no";
	public final static String S_TYPE_CAPTURE_SCREEN_YES = "s_type_capture_screen_yes";
	public final static String S_LOGIN_LOADING = "s_login_loading";
	public final static String S_YZX_CALL_SUCCESS = "s_yzx_call_success"; // 拨打视频通话成功
	public final static String S_YZX_CALL_FAILURE = "s_yzx_call_failure"; // 拨打视频通话失败
	public final static String S_YZX_CALL_ERROR = "s_yzx_call_error"; // 视频接收错误
	public final static String S_PEER_YZX_RECEIVER = "s_peer_yzx_receiver"; // 对方接收视频
	public final static String S_IS_AUTHORIZE = "s_is_authorize";
	public final static String S_PHONE_ANSWER = "s_phone_answer"; // 接到打电话
	public final static String S_MAGICFACE = "s_magicface";

}

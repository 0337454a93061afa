package com.norlebex.server;

/**
 * Broadcast actions and extra keys between ConnectionService (the UCPaaS IM service) and the
 * screens. The actions carry the package name once initAction has run (ConnectionService.onCreate).
 */
public class UIDfineAction {

	/** extra: result code (int) */
	public static final String RESULT_KEY = "result";
	/** extra: reason text / code */
	public static final String REASON_KEY = "reason";

	public static String ACTION_DIAL = "com.yzx.dial";
	public static String ACTION_INVITE = "com.yzx.invite";
	public static String ACTION_SEARCH_USER_STATE = "com.yzx.search_user_state";
	public static String ACTION_CALL_TIME = "com.yzx.call_time";
	public static String ACTION_SEND_FILE_PROGRESS = "com.yzx.send_file_progress";

	/** puts packageName in front of every action, so they stay inside this app */
	public static void initAction(String packageName) {
		ACTION_DIAL = packageName + ".dial";
		ACTION_INVITE = packageName + ".invite";
		ACTION_SEARCH_USER_STATE = packageName + ".search_user_state";
		ACTION_CALL_TIME = packageName + ".call_time";
		ACTION_SEND_FILE_PROGRESS = packageName + ".send_file_progress";
	}
}

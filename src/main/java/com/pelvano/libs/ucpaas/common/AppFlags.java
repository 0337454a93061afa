package com.pelvano.libs.ucpaas.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * App-wide keys and state flags shared between the student app's screens. The flags only carry a
 * screen's state to the next screen (for instance "a payment page was left, ask the server"); they
 * decide nothing by themselves.
 */
public class AppFlags {

	/** Agora keys (set per lesson by the classroom screen) */
	public static String APP_KEY = "";
	public static String CHANNEL_KEY = "";
	/** key handed to NetworkMonitor */
	public static String NET_TEST_KEY = "";
	/** WeChat app id (open platform / pay) */
	public static String WECHAT_APP_ID = "";
	public static String WX_APP_ID = "";
	public static String wxAppId = "";

	/** folder that downloads (apk, courseware) go to; set by init */
	public static String downloadPath = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "YiMiStudents" + File.separator + "download";

	/** login state */
	public static boolean isLogin = false;
	public static boolean loggedIn = false;
	public static boolean loginRequired = false;
	public static boolean logoutFlag = false;
	public static boolean refreshUserInfo = false;
	/** partner (third party) channel build: no social login, register through the web page */
	public static boolean partnerChannel = false;
	public static boolean isLive = false;
	public static boolean emMode = false;
	public static boolean useEmType = false;

	/** homework state */
	public static boolean homeworkSubmitted = false;

	/** the WeChat pay callback's answer: set by WXPayEntryActivity, read by the screen that paid on its resume */
	public static boolean PAY_FINISHED = false;
	public static String PAY_RESULT_CODE = "";

	/** sets the paths that depend on the context */
	public static void init(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		downloadPath = dir.getPath() + File.separator + "download";
	}
}

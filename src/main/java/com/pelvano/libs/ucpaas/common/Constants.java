package com.pelvano.libs.ucpaas.common;

import android.os.Environment;

import java.io.File;

/**
 * Settings shared by the class socket (YimiFactory / BaseMessager) and the libs' file paths.
 */
public class Constants {

	/** class socket server, set from MyWebClient.GET_INTO_PORT before a lesson starts */
	public static String DSTADDRESS = "";
	public static int DSTPORT = 0;
	/** token of the lesson, sent with every socket message */
	public static String TOKEN = "";

	/** action of ConfCourseSubjectServlet that lists the subjects */
	public static final String Action_getSubject = "getSubject";

	/** the student side's image / lesson cache */
	public static String stuimgCache = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "YiMiStudents" + File.separator + "imgCache";
}

/*
 * Wraps the teacher-side HTTP calls: login, today's lessons, the lesson-doc list and entering a
 * class. Each callback-style method starts a new thread, makes a synchronous WebClient.get call,
 * parses the reply with JsonParseHelper and reports through one of onSucc or onFail, on that
 * worker thread. getLessonDocs differs: it runs on the caller's thread and throws instead of
 * calling back. A successful login stores the user in WebQuery's static field, which other code
 * reads later.
 */
package com.pelvano.libs.business;

import android.util.Log;

import com.pelvano.libs.android.ICallback;
import com.pelvano.libs.android.Strings;
import com.pelvano.libs.android.WebClient;
import com.pelvano.libs.business.models.LessonDoc;
import com.pelvano.libs.business.models.TeacherTodayCourse;
import com.pelvano.libs.business.models.UserData;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.common.JsonParseHelper;
import com.pelvano.libs.ucpaas.utils.Md5Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TeacherWebQuery {
	/**
	 * Base for the login and lesson servlet paths; the lesson-doc and class-entry calls use urldd
	 * instead.
	 */
	private static final String url = "http://www.tutor-service.example:8080/";
	// the LAN host of the lesson docs; the system property "teacherWebQuery.urldd" points it elsewhere (tests: this machine)
	private static final String urldd = System.getProperty("teacherWebQuery.urldd", "http://192.168.100.111:8080/");

	/**
	 * Indexed directly by the server's lessonStatus, so only values 0 to 2 are valid.
	 */
	private static String[] lessonStatus = { "预排", "已上", "过期" };
	/**
	 * Indexed directly by the server's lessonType, so only values 0 to 3 are valid.
	 */
	private static String[] lessonTypes = { "试听", "常规", "答疑", "未知" };

	/**
	 * Never instantiated; every member is static.
	 */
	private TeacherWebQuery() {
	}

	/**
	 * 登陆
	 * 
	 * @param onSucc
	 *            登录成功回调
	 * @param onFail
	 *            登录失败回调
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 */
	public static void login(final ICallback<UserData> onSucc,
			final ICallback<WebQueryError> onFail, final String userName,
			final String password) {
		// Both callbacks fire on this new thread, not on the caller's thread, so a callback that
		// touches views must post back to the main thread itself.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.i("yimi.libs", "登陆[用户]" + userName + " ...");
					// Checks run inside the thread, so even empty input is reported
					// asynchronously; code 0 marks input errors, while -1 marks server or
					// exception failures.
					if (Strings.isNullOrEmpty(userName)) {
						onFail.callback(new WebQueryError(0, "用户名不可为空"));
						return;
					}
					if (Strings.isNullOrEmpty(password)) {
						onFail.callback(new WebQueryError(0, "密码不可为空"));
						return;
					}
					WebClient.WebClientArgs args = new WebClient.WebClientArgs(
							url
									+ "mis/data/business/users/BusinessUsersServlet");
					args.addParameter("action", "login");
					args.addParameter("userName", userName);
					args
							.addParameter("password",
									Md5Util.makeMd5Sum(password.getBytes()));
					args.addParameter("userType", "teacher");
					String data = WebClient.get(args);

					JsonMap<String, Object> params = JsonParseHelper
							.getJsonMap(data);
					if (params.getBoolean("success")) {
						JsonMap<String, Object> data_map = params
								.getJsonMap("user");
						UserData userData = new UserData();
						userData.userId = data_map.getInt("userId");
						userData.userName = data_map.getStr("userName");
						userData.headPicture = data_map
								.getStringNoNull("headPicUrl");
						// The user is stored before onSucc runs, so the callback can already read
						// WebQuery.getLoginUser().
						WebQuery.login(userData);

						onSucc.callback(userData);
					} else {
						onFail.callback(new WebQueryError(-1, params
								.getStr("message")));
					}
				} catch (Exception e) {
					// Any exception, whether network, parsing or a missing field, ends up here as
					// a -1 error carrying the exception message.
					onFail.callback(new WebQueryError(-1, "登陆失败： "
							+ e.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * 获取今日课程
	 * 
	 * @param onSucc
	 * @param onFail
	 * @param teacherId
	 */
	public static void getTodayCourse(
			final ICallback<ArrayList<TeacherTodayCourse>> onSucc,
			final ICallback<WebQueryError> onFail, final int teacherId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.i("yimi.libs", "获取今日课程([教师]" + teacherId + ")...");

					WebClient.WebClientArgs args = new WebClient.WebClientArgs(
							url
									+ "mis/data/business/lessons/BusinessLessonsServlet");
					args.addParameter("action", "get_today_lessons");
					args.addParameter("teacherId", String.valueOf(teacherId));

					String data = WebClient.get(args);
					JsonMap<String, Object> params = JsonParseHelper
							.getJsonMap(data);

					if (params.getBoolean("success")) {
						List<JsonMap<String, Object>> rows = params
								.getList_JsonMap("rows");

						// An empty rows list yields an empty result through onSucc, never null and
						// never onFail.
						if (rows.size() > 0) {
							ArrayList<TeacherTodayCourse> result = new ArrayList<TeacherTodayCourse>();

							for (JsonMap<String, Object> row : rows) {
								TeacherTodayCourse course = new TeacherTodayCourse();

								course.lessonId = row.getInt("lessonId");
								course.studentRealName = row
										.getStr("studentRealName");
								course.subjectName = row.getStr("subjectName");
								course.timespan = row.getStr("timespan");
								course.lessonStatus = row.getInt("lessonStatus");
								course.lessonType = row.getInt("lessonType");
								// Example: lessonType 1 and lessonStatus 0 give lessonTypes[1] +
								// "\r\n" + lessonStatus[0]. An out-of-range value throws
								// ArrayIndexOutOfBoundsException, which the outer catch turns into
								// onFail, and the whole list is dropped.
								course.status = lessonTypes[course.lessonType]
										+ "\r\n"
										+ lessonStatus[course.lessonStatus];
								course.studentId = row.getInt("studentId");
								course.studentUcUserName = row
										.getStr("studentUcUserName");
								// Only status 0, the first entry of lessonStatus, enables the
								// course.
								course.enable = course.lessonStatus == 0 ? true
										: false;
								result.add(course);
							}
							onSucc.callback(result);
						} else {
							onSucc.callback(new ArrayList<TeacherTodayCourse>());
						}
					} else {
						onFail.callback(new WebQueryError(-1, params
								.getStr("message")));
					}
				} catch (Exception e) {
					onFail.callback(new WebQueryError(-1, "获取课件失败： "
							+ e.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * 下载教师的课件信息
	 * 
	 * @param userAccount
	 * @return
	 */
	public static LessonDoc[] getLessonDocs1(String userAccount) {
		// Pure delegate with identical behaviour and exceptions.
		return getLessonDocs(userAccount);
	}

	/**
	 * Runs synchronously on the caller's thread. Failures surface as exceptions, not callbacks.
	 */
	public static LessonDoc[] getLessonDocs(String userAccount) {
		Log.i("yimi.libs", "下载[课件]" + userAccount);

		WebClient.WebClientArgs args = new WebClient.WebClientArgs(urldd
				+ "uuroom/course/getCourseWareList");

		args.addParameter("userAccount", userAccount);

		String data = WebClient.get(args);

		JsonMap<String, Object> params = JsonParseHelper.getJsonMap(data);

		// Only the presence of "rows" is checked, not a success flag. Without it, the server
		// message is logged and thrown as a RuntimeException.
		if (!params.containsKey("rows")) {
			String msg = "获取课件失败： " + params.getStr("message");
			Log.i("yimi.libs", msg);
			throw new RuntimeException(msg);
		}

		List<JsonMap<String, Object>> rows = params.getList_JsonMap("rows");

		if (rows.size() > 0) {
			ArrayList<LessonDoc> result = new ArrayList<LessonDoc>();

			for (JsonMap<String, Object> row : rows) {
				LessonDoc doc = new LessonDoc();

				doc.docId = row.getInt("docId");
				doc.lessonId = row.getInt("lessonId");
				doc.docType = row.getInt("docType");
				doc.docName = row.getStr("docName");

				// Each row needs an "images" JSONArray. Any other type throws ClassCastException,
				// and a missing key leads to a NullPointerException; both propagate to the caller.
				JSONArray imageArray = (JSONArray) row.get("images");
				doc.images = new String[imageArray.length()];
				for (int i = 0; i < imageArray.length(); i++) {
					try {
						// Each entry is stored as its toString() form, so numbers become strings.
						doc.images[i] = imageArray.get(i).toString();
					} catch (JSONException e) {
						// unreadable entries stay null
					}
				}

				result.add(doc);
			}

			Log.i("yimi.libs", "[课件]" + userAccount + " 下载完成, 共有 "
					+ result.size() + " 份");
			// Passing a zero-length array makes toArray allocate one of exactly result.size().
			return result.toArray(new LessonDoc[0]);
		} else {
			Log.i("yimi.libs", "[课件]" + userAccount + " 下载完成, 课件为空");
			return new LessonDoc[0];
		}
	}

	/**
	 * 进入课堂
	 * 
	 * @param onSucc
	 * @param onFail
	 * @param lessonId
	 */
	public static void go_to_class(final ICallback<String> onSucc,
			final ICallback<WebQueryError> onFail, final String lessonId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.i("yimi.libs", "进入课堂" + lessonId + " ...");

					WebClient.WebClientArgs args = new WebClient.WebClientArgs(urldd
							+ "phone/lesson/getStuLessonInfo?");
					args.addParameter("lessonId", lessonId);

					String data = WebClient.get(args);

					JsonMap<String, Object> params = JsonParseHelper
							.getJsonMap(data);

					// On success the raw response text is passed on, not the parsed map, so the
					// callback must parse it again.
					if (params.getBoolean("success")) {
						onSucc.callback(data);
					} else {
						onFail.callback(new WebQueryError(-1, params
								.getStr("message")));
					}
				} catch (Exception e) {
					onFail.callback(new WebQueryError(-1, "获取失败： "
							+ e.getMessage()));
				}
			}
		}).start();
	}
}

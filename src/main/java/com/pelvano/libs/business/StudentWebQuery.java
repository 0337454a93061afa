/*
 * Wraps remote HTTP servlets for a student client: most methods build WebClient arguments, issue a
 * GET, parse the reply with JsonParseHelper and copy its rows into model objects. The
 * callback-based methods each start a new thread and call onSucc or onFail from that thread.
 * Inside that thread any exception becomes a WebQueryError with code -1. getLessonDocs and
 * getLessonStatus instead run on the caller's thread and return their results directly. The only
 * shared state is the two static label arrays that the lesson queries index to build display text.
 */
package com.pelvano.libs.business;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.pelvano.libs.android.ICallback;
import com.pelvano.libs.android.Strings;
import com.pelvano.libs.android.WebClient;
import com.pelvano.libs.business.models.LessonDoc;
import com.pelvano.libs.business.models.LessonSubject;
import com.pelvano.libs.business.models.StudentTodayCourse;
import com.pelvano.libs.business.models.UserData;
import com.pelvano.libs.ucpaas.common.Constants;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.common.JsonParseHelper;
import com.pelvano.libs.ucpaas.utils.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StudentWebQuery {
	/**
	 * Labels indexed by a row's lessonStatus, valid for 0 to 2; index 0 is also the only status
	 * that sets a course's enable flag.
	 */
	private static String[] lessonStatus = new String[] { "预排", "已上", "过期" };
	/**
	 * Labels indexed by a row's lessonType, valid for 0 to 3; a value outside that range throws
	 * inside the worker thread and is reported through onFail.
	 */
	private static String[] lessonTypes = new String[] { "试听", "常规", "答疑", "未知" };

	private StudentWebQuery() {
	}

	/**
	 * Both fields are checked before any network call; empty input fails with code 0, while server
	 * and exception failures use -1.
	 */
	public static void login(final ICallback<UserData> onSucc, final ICallback<WebQueryError> onFail,
			final String userName, final String password) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Log.i("yimi.libs", "登陆[用户]" + userName + " ...");
					if (Strings.isNullOrEmpty(userName))
						onFail.callback(new WebQueryError(0, "用户名不可为空"));
					else if (Strings.isNullOrEmpty(password))
						onFail.callback(new WebQueryError(0, "密码不可为空"));
					else {
						WebClient.WebClientArgs args = new WebClient.WebClientArgs(
								"http://www.tutor-service.example:8080/mis/data/business/users/BusinessUsersServlet");
						args.addParameter("action", "login");
						args.addParameter("userName", userName);
						// The password is sent as an MD5 digest of its bytes, encoded with the
						// platform default charset.
						args.addParameter("password", Md5Util.makeMd5Sum(password.getBytes()));
						args.addParameter("userType", "student");
						String data = WebClient.get(args);

						JsonMap<String, Object> params = JsonParseHelper.getJsonMap(data);
						if (params.getBoolean("success")) {
							JsonMap<String, Object> data_map = params.getJsonMap("user");

							UserData userData = new UserData();
							// The raw response text is kept alongside the parsed fields.
							userData.data = data;
							userData.userId = data_map.getInt("userId");
							userData.userName = data_map.getStr("userName");
							userData.headPicture = data_map.getStringNoNull("headPicUrl");

							userData.ucUserName = data_map.getStringNoNull("ucUserName");
							userData.ucPassword = data_map.getStringNoNull("ucPassword");

							// WebQuery.login receives the user before onSucc fires, so that step
							// has already run by the time the caller's callback runs.
							WebQuery.login(userData);
							onSucc.callback(userData);
						} else
							onFail.callback(new WebQueryError(-1, params.getStr("message")));
					}
				} catch (Exception ex) {
					onFail.callback(new WebQueryError(-1, "登陆失败： " + ex.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * A successful reply with no rows gives an empty list through onSucc; onFail is used only for
	 * success=false or an exception.
	 */
	public static void getTodayCourse(final ICallback<ArrayList<StudentTodayCourse>> onSucc,
			final ICallback<WebQueryError> onFail, final int studentId) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Log.i("yimi.libs", "获取今日课程([学生]" + studentId + ")...");
					WebClient.WebClientArgs args = new WebClient.WebClientArgs(
							"http://www.tutor-service.example:8080/mis/data/business/lessons/BusinessLessonsServlet");
					args.addParameter("action", "get_today_lessons");
					args.addParameter("studentId", String.valueOf(studentId));
					String data = WebClient.get(args);

					JsonMap<String, Object> params = JsonParseHelper.getJsonMap(data);
					if (params.getBoolean("success")) {
						List<JsonMap<String, Object>> rows = params.getList_JsonMap("rows");
						if (rows.size() > 0) {
							ArrayList<StudentTodayCourse> result = new ArrayList<StudentTodayCourse>();
							for (JsonMap<String, Object> row : rows) {
								StudentTodayCourse course = new StudentTodayCourse();
								course.lessonId = row.getInt("lessonId");
								course.teacherNickName = row.getStr("teacherNickName");
								course.subjectName = row.getStr("subjectName");
								course.timespan = row.getStr("timespan");
								course.lessonStatus = row.getInt("lessonStatus");

								course.lessonType = row.getInt("lessonType");
								// Builds two-line display text; for example, lessonType 1 and
								// lessonStatus 0 give lessonTypes[1], CRLF, then lessonStatus[0].
								// An out-of-range code aborts the whole list through onFail.
								course.status = lessonTypes[course.lessonType] + "\r\n"
										+ lessonStatus[course.lessonStatus];
								course.teacherId = row.getInt("teacherId");
								course.teacherUcUserName = row.getStr("teacherUcUserName");
								// Only status 0 sets enable; every other status leaves it false.
								course.enable = (course.lessonStatus == 0);

								result.add(course);
							}
							onSucc.callback(result);
						} else
							onSucc.callback(new ArrayList<StudentTodayCourse>());
					} else
						onFail.callback(new WebQueryError(-1, params.getStr("message")));
				} catch (Exception ex) {
					onFail.callback(new WebQueryError(-1, "获取课件失败： " + ex.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * Blocks the caller's thread on the network request, and errors reach the caller as exceptions
	 * rather than callbacks.
	 */
	public static LessonDoc[] getLessonDocs(int docType, int lessonId) {
		Log.i("yimi.libs", "下载[课件]" + lessonId);
		WebClient.WebClientArgs args = new WebClient.WebClientArgs(
				"http://www.tutor-service.example:8080/mis/data/business/lessons/LessonDocImagesServlet");
		args.addParameter("docType", String.valueOf(docType));
		args.addParameter("lessonId", String.valueOf(lessonId));

		String data = WebClient.get(args);
		JsonMap<String, Object> params = JsonParseHelper.getJsonMap(data);
		// Failure is detected by a missing rows key rather than by the success flag, and is thrown
		// as a RuntimeException carrying the server message.
		if (!params.containsKey("rows")) {
			String msg = "获取课件失败： " + params.getStr("message");
			Log.i("yimi.libs", msg);
			throw new RuntimeException(msg);
		} else {

			List<JsonMap<String, Object>> rows = params.getList_JsonMap("rows");
			if (rows.size() > 0) {
				ArrayList<LessonDoc> result = new ArrayList<LessonDoc>();
				for (JsonMap<String, Object> row : rows) {
					LessonDoc doc = new LessonDoc();
					doc.docId = row.getInt("docId");
					doc.lessonId = row.getInt("lessonId");
					doc.docType = row.getInt("docType");
					doc.docName = row.getStr("docName");

					// The images value is cast straight to JSONArray, so any other type throws
					// ClassCastException to the caller.
					JSONArray imageArray = (JSONArray) row.get("images");
					doc.images = new String[imageArray.length()];
					for (int i = 0; i < imageArray.length(); i++) {
						try {
							// A JSONException here is swallowed, leaving null at that index while
							// the array keeps its full length.
							doc.images[i] = imageArray.get(i).toString();
						} catch (JSONException e) {
						}
					}

					result.add(doc);
				}

				Log.i("yimi.libs", "[课件]" + lessonId + " 下载完成, 共有 " + result.size() + " 份");
				return result.toArray(new LessonDoc[0]);
			} else {
				Log.i("yimi.libs", "[课件]" + lessonId + " 下载完成, 课件为空");
				// An empty row list yields a zero-length array, not null.
				return new LessonDoc[] {};
			}
		}
	}

	/**
	 * Follows the same flow and field mapping as getTodayCourse, and also copies the course title.
	 * The filter strings go to the server as given, and title is always sent empty.
	 */
	public static void searchLessonsByStudent(final ICallback<ArrayList<StudentTodayCourse>> onSucc,
			final ICallback<WebQueryError> onFail, final int studentId, final String startTime, final String endTime,
			final String subjectId, final String lessinStatus) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Log.i("yimi.libs", "检索课程([学生]" + studentId + ")...");
					WebClient.WebClientArgs args = new WebClient.WebClientArgs(
							"http://www.tutor-service.example:8080/mis/data/business/lessons/BusinessLessonsServlet");
					args.addParameter("action", "search_lessons_by_student");
					args.addParameter("studentId", String.valueOf(studentId));
					args.addParameter("startTime", startTime);
					args.addParameter("endTime", endTime);
					args.addParameter("subjectId", subjectId);
					args.addParameter("lessonStatus", lessinStatus);
					args.addParameter("title", "");

					String data = WebClient.get(args);

					JsonMap<String, Object> params = JsonParseHelper.getJsonMap(data);
					if (params.getBoolean("success")) {

						List<JsonMap<String, Object>> rows = params.getList_JsonMap("rows");
						if (rows.size() > 0) {
							ArrayList<StudentTodayCourse> result = new ArrayList<StudentTodayCourse>();
							for (JsonMap<String, Object> row : rows) {
								StudentTodayCourse course = new StudentTodayCourse();
								course.lessonId = row.getInt("lessonId");
								course.teacherNickName = row.getStr("teacherNickName");
								course.subjectName = row.getStr("subjectName");
								course.timespan = row.getStr("timespan");
								course.lessonStatus = row.getInt("lessonStatus");

								course.lessonType = row.getInt("lessonType");
								course.title = row.getStr("title");
								course.status = lessonTypes[course.lessonType] + "\r\n"
										+ lessonStatus[course.lessonStatus];
								course.teacherId = row.getInt("teacherId");
								course.teacherUcUserName = row.getStr("teacherUcUserName");
								course.enable = (course.lessonStatus == 0);

								result.add(course);
							}
							onSucc.callback(result);
						} else
							onSucc.callback(new ArrayList<StudentTodayCourse>());
					} else
						onFail.callback(new WebQueryError(-1, params.getStr("message")));
				} catch (Exception ex) {
					onFail.callback(new WebQueryError(-1, "检索课程失败： " + ex.getMessage()));
				}
			}
		}).start();
	}

	public static void getSubject(final ICallback<ArrayList<LessonSubject>> onSucc,
			final ICallback<WebQueryError> onFail) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Log.i("yimi.libs", "获取课表课程科目...");
					WebClient.WebClientArgs args = new WebClient.WebClientArgs(
							"http://www.tutor-service.example:8080/mis/data/conf/ConfCourseSubjectServlet");
					args.addParameter("action", Constants.Action_getSubject);
					args.addParameter("v", "j");
					args.addParameter("a", "r");
					args.addParameter("count", "100");
					String data = WebClient.get(args);

					JsonMap<String, Object> params = JsonParseHelper.getJsonMap(data);
					// total is checked before success, so a positive total counts as success even
					// without the flag. For example, total 3 yields four subjects: the added entry
					// with id -1, then the three server rows.
					if (params.getInt("total") > 0) {
						List<JsonMap<String, Object>> data_list = params.getList_JsonMap("rows");
						// 在列表最前面加入"全部"选项
						JsonMap<String, Object> _map = new JsonMap<String, Object>();
						_map.put("subjectId", "-1");
						_map.put("subjectName", "全部");
						_map.put("isPublic", "1");

						// Inserting at index 0 requires the parsed list to be mutable, and it
						// shifts every server row down one place.
						data_list.add(0, _map);
						ArrayList<LessonSubject> result = new ArrayList<LessonSubject>();
						for (JsonMap<String, Object> row : data_list) {
							LessonSubject course = new LessonSubject();
							course.subjectId = row.getStr("subjectId");
							course.subjectName = row.getStr("subjectName");
							result.add(course);
						}
						onSucc.callback(result);
					} else if (!params.getBoolean("success")) {
						onFail.callback(new WebQueryError(-1, params.getStr("message")));
					} else
						onSucc.callback(new ArrayList<LessonSubject>());
				} catch (Exception ex) {
					onFail.callback(new WebQueryError(-1, "获取课程科目失败： " + ex.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * 从assets中的course_lesson_status.json读取课程状态列表
	 * 
	 * @param context
	 * @return
	 */
	public static List<LessonSubject> getLessonStatus(Context context) {
		// If the asset cannot be read, read returns a fixed failure message instead of JSON, and
		// that text is still handed to the parser.
		String txt_json = read(context, "course_lesson_status");
		List<JsonMap<String, Object>> lessonStatus = JsonParseHelper.getJsonMap(txt_json).getList_JsonMap("status");
		ArrayList<LessonSubject> result = new ArrayList<LessonSubject>();
		// Status rows are mapped into LessonSubject using the same subjectId and subjectName keys
		// as subjects.
		for (JsonMap<String, Object> row : lessonStatus) {
			LessonSubject course = new LessonSubject();
			course.subjectId = row.getStr("subjectId");
			course.subjectName = row.getStr("subjectName");
			result.add(course);
		}

		return result;
	}

	/**
	 * 注册
	 * 
	 * @param onSucc
	 * @param onFail
	 * @param map
	 *            注册参数
	 * @param isPhone
	 */
	public static void register(final ICallback<String> onSucc, final ICallback<WebQueryError> onFail,
			final HashMap<String, Object> map, final boolean isPhone) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// isPhone selects between the app and pad register endpoints.
					WebClient.WebClientArgs args = new WebClient.WebClientArgs(
							isPhone ? "http://www.tutor-service.example:8080/utils/user/app/register?"
									: "http://www.tutor-service.example:8080/utils/user/pad/register");
					for (String string : map.keySet()) {
						// Every map value must be a String; any other type throws
						// ClassCastException, which the catch reports through onFail.
						args.addParameter(string, (String) map.get(string));
					}
					String data = WebClient.get(args);

					JsonMap<String, Object> params = JsonParseHelper.getJsonMap(data);
					if (params.getBoolean("success")) {
						onSucc.callback(params.getStringNoNull("msg") + "");
					} else if (Strings.isNullOrEmpty(params.getStringNoNull("msg"))) {
						onFail.callback(new WebQueryError(-1, params.getStr("message")));
					} else {
						onFail.callback(new WebQueryError(-1, params.getStringNoNull("msg") + ""));
					}
				} catch (Exception ex) {
					onFail.callback(new WebQueryError(-1, "注册失败： " + ex.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * 发送验证码
	 * 
	 * @param onSucc
	 * @param onFail
	 * @param phone
	 * @param platform
	 */
	public static void sendVerifyCode(final ICallback<String> onSucc, final ICallback<WebQueryError> onFail,
			final String phone, final String platform) {
		new Thread(new Runnable() {
			public void run() {
				try {
					WebClient.WebClientArgs args = new WebClient.WebClientArgs(
							"http://www.tutor-service.example:8080/utils/verifyCode/send/" + phone + "/0/" + platform);
					String data = WebClient.get(args);

					JsonMap<String, Object> params = JsonParseHelper.getJsonMap(data);
					if (params.getBoolean("success")) {
						onSucc.callback(params.getStringNoNull("msg") + "");
					} else if (Strings.isNullOrEmpty(params.getStringNoNull("msg"))) {
						onFail.callback(new WebQueryError(-1, params.getStr("message")));
					} else {
						onFail.callback(new WebQueryError(-1, params.getStringNoNull("msg") + ""));
					}
				} catch (Exception ex) {
					onFail.callback(new WebQueryError(-1, "获取验证码失败！请重新获取： " + ex.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * 读取assets中json文件的内容
	 * 
	 * @param context
	 * @param txt
	 *            要读取的文件名称(不含.json后缀)
	 * @return
	 */
	private static String read(Context context, String txt) {
		String failMessage = "读写失败";
		AssetManager assetManager = context.getAssets();
		InputStream inputStream = null;
		try {
			// The .json suffix is appended here, so callers pass the bare asset name.
			inputStream = assetManager.open(txt + ".json");
			ByteArrayOutputStream oStream = new ByteArrayOutputStream();
			while (true) {
				// Reads one byte per call until -1 marks the end, buffering the whole file in
				// memory.
				int value = inputStream.read();
				if (value == -1) {
					break;
				}
				oStream.write(value);
			}
			// Decodes the buffered bytes with the platform default charset.
			return oStream.toString();
		} catch (IOException e) {
		} finally {
			// The stream is closed whether reading succeeded or failed, and a failure to close is
			// ignored.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached only after an IOException, which is swallowed, so callers get this message text
		// instead of an exception.
		return failMessage;
	}
}

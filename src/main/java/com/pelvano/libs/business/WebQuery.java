/*
 * Keeps the logged-in user in one static field for the whole process, set by TeacherWebQuery.login
 * and cleared by logout. Its upload methods send multipart POSTs through AsyncHttpClient, and
 * results arrive in the handler's onSuccess or onFailure, which forward them to onSucc or onFail.
 * The uploadImage overloads differ in timeout, headers and how the reply becomes the success
 * value. The file-based methods check that the file exists and throw synchronously before any
 * request is sent.
 */
package com.pelvano.libs.business;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelvano.library.utils.Log;
import com.pelvano.libs.android.ICallback;
import com.pelvano.libs.business.models.UploadCourseWare;
import com.pelvano.libs.business.models.UserData;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.common.JsonParseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.http.Header;

public class WebQuery {
	/**
	 * Null until login and again after logout; a plain static field with no synchronization.
	 */
	private static UserData loginUser;

	private WebQuery() {
	}

	public static UserData getLoginUser() {
		return loginUser;
	}

	public static void login(UserData user) {
		loginUser = user;
	}

	public static void logout() {
		loginUser = null;
	}

	/***
	 * 上传图片,支持后台执行
	 * 
	 * @param onSucc
	 * @param onFail
	 * @param onProgress1
	 * @param ware
	 */
	public static void uploadImage(final ICallback<String> onSucc,
			final ICallback<WebQueryError> onFail,
			final ICallback<ProgressData> onProgress1,
			final UploadCourseWare ware) {
		// A missing file is thrown to the caller, not reported through onFail.
		File file = new File(ware.file);

		if (!file.exists()) {
			throw new RuntimeException("待上传的文件不存在: " + ware.file);
		}

		RequestParams requestParams = new RequestParams();
		requestParams.put("userAccount", ware.userAccount);
		requestParams.put("fileName", ware.fileName);
		requestParams.put("fileType", ware.fileType);

		// If the file cannot be opened here, the failure goes to onFail and nothing is posted.
		try {
			requestParams.put("file", file);
		} catch (FileNotFoundException e) {
			onFail.callback(new WebQueryError(-1, "上传图片失败： " + e.getMessage()));
			return;
		}

		AsyncHttpClient mHttpc = new AsyncHttpClient();
		// Sets a fixed Host header whatever host ware.url names.
		mHttpc.addHeader("Host", "api.ucpaas.com");
		mHttpc.addHeader("Accept", "*/*");

		// 120 seconds, the longest of the upload timeouts here; the other overloads use 10 or 6
		// seconds.
		mHttpc.setTimeout(1000 * 120);

		mHttpc.post(ware.url, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The reply body goes to onSucc unparsed, decoded with the platform default
				// charset.
				String msg = new String(responseBody);

				onSucc.callback(msg);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);

				// Progress reporting is optional: a null onProgress1 is skipped, and the super
				// call still runs.
				if (onProgress1 != null) {
					onProgress1.callback(new ProgressData(bytesWritten,
							totalSize));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// With no body, only the HTTP status code is reported.
				if (responseBody == null) {
					onFail.callback(new WebQueryError(-1, "上传图片失败:[错误]"
							+ statusCode));
				} else {
					String msg = new String(responseBody);
					onFail.callback(new WebQueryError(-1, "上传图片失败： " + msg));
				}
			}
		});
	}

	public static void uploadImage(final ICallback<String> onSucc,
			final ICallback<WebQueryError> onFail, final UploadCourseWare ware) {

		File file = new File(ware.file);

		if (!file.exists()) {
			throw new RuntimeException("待上传的文件不存在: " + ware.file);
		}

		RequestParams requestParams = new RequestParams();
		requestParams.put("userAccount", ware.userAccount);
		requestParams.put("fileName", ware.fileName);
		requestParams.put("fileType", ware.fileType);

		try {
			requestParams.put("file", file);
		} catch (FileNotFoundException e) {
			onFail.callback(new WebQueryError(-1, "上传图片失败： " + e.getMessage()));
			return;
		}

		AsyncHttpClient mHttpc = new AsyncHttpClient();
		// 10-second timeout, with no extra headers.
		mHttpc.setTimeout(1000 * 10);

		mHttpc.post(ware.url, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JsonMap<String, Object> params = JsonParseHelper
						.getJsonMap(new String(responseBody));
				// Success requires the reply's "state" to be the string "1". The URL then comes
				// from "fileUrl", or "error_url" if that is absent; otherwise the server's
				// "reason" goes to onFail.
				if ("1".equals(params.getStr("state"))) {
					String url = params.getStringNoNull("fileUrl", "error_url");
					onSucc.callback(url);
				} else {
					onFail.callback(new WebQueryError(-1, "上传图片失败： "
							+ params.getStr("reason")));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (responseBody == null) {
					onFail.callback(new WebQueryError(-1, "上传图片失败:[错误]"
							+ statusCode));
				} else {
					String msg = new String(responseBody);
					onFail.callback(new WebQueryError(-1, "上传图片失败： " + msg));
				}
			}
		});
	}

	public static void uploadImage(final ICallback<String> onSucc,
			final ICallback<WebQueryError> onFail, InputStream file,
			String username, String baseUrl) {

		RequestParams requestParams = new RequestParams();
		requestParams.put("userAccount", username);
		// fileName and the file part's name each call currentTimeMillis separately, so they can
		// differ by a millisecond or more.
		requestParams.put("fileName", System.currentTimeMillis() + "");
		requestParams.put("fileType", "jpg");

		requestParams.put("file", file, System.currentTimeMillis() + ".jpg");

		AsyncHttpClient mHttpc = new AsyncHttpClient();
		mHttpc.setTimeout(1000 * 10);

		// baseUrl is joined by plain concatenation, so it must end with "/" to give
		// ".../course/uploadCourseWare".
		mHttpc.post(baseUrl + "course/uploadCourseWare", requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String url = new String(responseBody);
						JsonMap<String, Object> js = JsonParseHelper
								.getJsonMap(url);
						if ("1".equals(js.getStr("state"))) {
							onSucc.callback(js.getStr("fileUrl"));
						} else {
							// On this path no server detail reaches the caller, only a fixed
							// message.
							onFail.callback(new WebQueryError(-1, "上传图片失败： "));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						onFail.callback(new WebQueryError(-1, "上传图片失败： "));
					}
				});
	}

	/**
	 * 图片保存教师端
	 * 
	 * @param onSucc
	 * @param onFail
	 * @param filename
	 * @param lessonId
	 * @param teacherId
	 */
	public static void uploadSaveImage(final ICallback<String> onSucc,
			final ICallback<WebQueryError> onFail, String filename,
			final int lessonId, int teacherId) {
		File file = new File(filename);

		if (!file.exists()) {
			throw new RuntimeException("上传的文件不存在: " + filename);
		}
		RequestParams requestParams = new RequestParams();
		try {
			// docType is fixed at "5"; lessonId and teacherId are sent as their decimal text.
			requestParams.put("docType", "5");
			requestParams.put("lessonId", lessonId);
			requestParams.put("teacherId", teacherId);
			requestParams.put("tbFile", file);
			requestParams.put("view", "text");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		AsyncHttpClient mHttpc = new AsyncHttpClient();
		// 6-second timeout, the shortest here.
		mHttpc.setTimeout(1000 * 6);

		// Posts to a fixed upload endpoint instead of a caller-given URL.
		mHttpc.post(
				"http://upload.tutor-service.example:8080/mis/data/business/lessons/LessonDocUploadServlet",
				requestParams, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String url = new String(responseBody);

						// The raw reply text is handed on unparsed.
						onSucc.callback(url);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Log.i("yimi.libs", ".....................:" + statusCode
								+ "," + error);
						String s = null;
						// Reports the response body when there is one, otherwise just the status
						// code.
						s = (responseBody == null ? String.valueOf(statusCode)
								: new String(responseBody));
						onFail.callback(new WebQueryError(-1, "上传图片失败： " + s));
					}
				});
	}
}

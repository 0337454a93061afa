/*
 * Maps each API operation to a server path and sends it through post or upload, which run on a
 * shared pool of daemon threads. buildParams builds each request's form on the caller's thread. On
 * the worker thread, open connects to ApiConfig.getBaseUrl() plus the path, and readReply reads
 * the body and passes it to deliverSuccess or deliverFailure, which hop to the main looper.
 * postDeviceInfo and getLessonDocs wrap the raw body in their own callback, which checks "result"
 * and converts the data. The url field is read only by thirdLogin and requestWithUrl.
 */
package com.pelvano.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.mc.util.SignUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvano.event.ActivityHelper;
import com.pelvano.event.EventMessage;
import com.pelvano.libs.business.AppConfig;
import com.pelvano.libs.business.models.LessonDoc;
import com.pelvano.libs.business.models.teacherModel.UserInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Client of the student API (ApiConfig.getBaseUrl()). Every call is an HTTP form POST made on a
 * background thread; the reply ({result, message, code, data, ...}) is handed to the callback on
 * the main thread. The stored token, a timestamp, the api/app versions and their signature are
 * added to the caller's parameters (the caller's map is not changed).
 * A reply with code 93 (logged in on another device) or 95 (login expired) also posts that code
 * as an EventMessage, which MainFragmentActivity turns into a new login.
 */
public class ApiClient {

    /**
     * Milliseconds: 10 s to connect and 30 s to wait for reply data; running out of either
     * surfaces as an exception and becomes a "-1" failure.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * The cached pool starts a new thread when none is idle and reuses idle ones. Daemon threads
     * do not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ApiClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Every callback of this class runs through this handler, i.e. on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read only by postDeviceInfo, as the fallback when it is given no context.
     */
    private Context context;
    // 请求路径（requestWithUrl / thirdLogin 使用）
    private String url;

    public ApiClient(Context context) {
        this(context, null);
    }

    public ApiClient(Context context, String url) {
        this.context = context;
        // A null url makes thirdLogin use its default path.
        this.url = url;
    }

    // ==================== 用户 ====================

    public void login(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/user/login", params, callback);
    }

    /**
     * 静默重新登录
     */
    public void postLogin(Map<String, ?> params, ResponseCallback<String> callback) {
        // Posts to the same path with the same handling as login.
        post("/user/login", params, callback);
    }

    public void register(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/user/register", params, callback);
    }

    /**
     * 注册新账号并绑定第三方openId
     */
    public void registerAndBind(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/user/registerAndBind", params, callback);
    }

    public void resetPassword(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/user/resetPassword", params, callback);
    }

    public void sendVerifyCode(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/user/sendVerifyCode", params, callback);
    }

    public void thirdLogin(Map<String, ?> params, ResponseCallback<String> callback) {
        // A path given to the constructor replaces the default third-party login path.
        post(url != null ? url : "/user/thirdLogin", params, callback);
    }

    /**
     * 第三方openId绑定已有账号
     */
    public void bindAccount(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/user/bindAccount", params, callback);
    }

    public void logout(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/user/logout", params, callback);
    }

    public void verifyPassword(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/user/verifyPassword", params, callback);
    }

    public void changePassword(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/user/changePassword", params, callback);
    }

    public void changePhone(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/user/changePhone", params, callback);
    }

    public void getPersonInfo(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/user/getPersonInfo", params, callback);
    }

    public void updatePersonInfo(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/user/updatePersonInfo", params, callback);
    }

    /**
     * 上传头像（multipart，文件字段 headPicture），data 为新头像地址
     */
    public void uploadHeadPicture(Map<String, ?> params, File file, ResponseCallback<String> callback) {
        upload("/user/uploadHeadPicture", params, "headPicture", file, callback);
    }

    public void bindInviteCode(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/user/bindInviteCode", params, callback);
    }

    /**
     * 请求构造时给出的路径（如 /bind/bindQQ）
     */
    public void requestWithUrl(Map<String, ?> params, ResponseCallback<String> callback) {
        // The path is the one passed to the constructor.
        post(url, params, callback);
    }

    // ==================== 应用 ====================

    public void postVersionCheck(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/app/checkVersion", params, callback);
    }

    public void postDeviceInfo(Map<String, ?> params, Context context, final ResponseCallback<Void> callback) {
        // Sends through a fresh ApiClient built on the given context, or on this one's when it is
        // null; that client's url stays null, which post does not use.
        new ApiClient(context != null ? context : this.context).post("/app/uploadDeviceInfo", params,
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject json = new JSONObject(data);
                            // A result of "success" becomes onSuccess(null). Any other result
                            // passes on the server's code and message, and an unparsable body
                            // becomes ResponseCode.FAILURE with the exception text.
                            if ("success".equals(json.optString("result"))) {
                                callback.onSuccess(null);
                            } else {
                                callback.onFailure(json.optString("code"), json.optString("message"));
                            }
                        } catch (Exception e) {
                            callback.onFailure(ResponseCode.FAILURE, "" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        callback.onFailure(code, msg);
                    }
                });
    }

    public void postFeedback(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/app/feedback", params, callback);
    }

    // ==================== 网络检测 ====================

    public void getLastPingTime(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/ping/getLastPingTime", params, callback);
    }

    public void getServerList(ResponseCallback<String> callback) {
        // An empty map, so only the common token, timestamp, version and sign fields are sent.
        post("/ping/getServerList", new HashMap<String, String>(), callback);
    }

    public void requestServerList(ResponseCallback<String> callback) {
        // Same path and parameters as getServerList.
        post("/ping/getServerList", new HashMap<String, String>(), callback);
    }

    public void uploadPingInfo(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/ping/uploadPingInfo", params, callback);
    }

    /**
     * 课堂服务器域名
     */
    public void requestDomain(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/ping/getDomain", params, callback);
    }

    // ==================== 基础数据 ====================

    public void getSubjects(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/common/getSubjects", params, callback);
    }

    public void getGradeList(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/common/getGradeList", params, callback);
    }

    public void fetchProvinces(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/common/getProvinces", params, callback);
    }

    public void fetchCities(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/common/getCities", params, callback);
    }

    public void fetchDistricts(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/common/getDistricts", params, callback);
    }

    // ==================== 首页/文章/分享 ====================

    public void getHotTeacherInfo(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/home/getHotTeacherInfo", params, callback);
    }

    public void getActiveList(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/article/getActiveList", params, callback);
    }

    public void loadArticleDetail(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/article/getArticleDetail", params, callback);
    }

    /**
     * 文章分享信息（tid）
     */
    public void loadShareInfo(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/share/getShareDetail", params, callback);
    }

    /**
     * 老师（teacherId）或页面（tid）的分享信息
     */
    public void getShareDetail(Map<String, ?> params, ResponseCallback<String> callback) {
        // Same path as loadShareInfo; the two differ only in the parameters callers pass.
        post("/share/getShareDetail", params, callback);
    }

    /**
     * 邀请好友的分享信息
     */
    public void getShareInfo(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/share/getInviteShare", params, callback);
    }

    public void reportShare(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/share/recordShare", params, callback);
    }

    public void recordShare(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/share/recordShare", params, callback);
    }

    public void followTeacher(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/teacher/follow", params, callback);
    }

    public void unfollowTeacher(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/teacher/unfollow", params, callback);
    }

    // ==================== 合同/红包 ====================

    /**
     * 合同列表（contractStatus: ALL / PERFORMING / COMPLETE / UNPAY），另带未付款数 noPayCount
     */
    public void queryContracts(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/contract/getContractList", params, callback);
    }

    public void postParams(Map<String, ?> params, ResponseCallback<String> callback) {
        // Posts to the contract list path, like queryContracts and getContractList.
        post("/contract/getContractList", params, callback);
    }

    public void getContractList(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/contract/getContractList", params, callback);
    }

    public void shareContract(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/contract/shareContract", params, callback);
    }

    public void unshareContract(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/contract/unshareContract", params, callback);
    }

    public void getRedPackets(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/redPacket/getRedPacketList", params, callback);
    }

    public void getRedPacketList(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/redPacket/getRedPacketList", params, callback);
    }

    // ==================== 作业 ====================

    public void getHomeWorkList(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/homework/getHomeworkList", params, callback);
    }

    public void getHomeworkDetail(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/homework/getHomeworkDetail", params, callback);
    }

    public void readHomework(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/homework/readHomework", params, callback);
    }

    public void submitHomework(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/homework/submitHomework", params, callback);
    }

    public void getUnreadHomeworkCount(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/homework/getUnreadCount", params, callback);
    }

    // ==================== 课程 ====================

    public void getLessonMediaList(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/lesson/getLessonMediaList", params, callback);
    }

    public void getMediaList(Map<String, ?> params, ResponseCallback<String> callback) {
        post("/lesson/getLessonMediaList", params, callback);
    }

    /**
     * 课程课件列表；"data" 数组转成 LessonDoc
     */
    public void getLessonDocs(Map<String, ?> params, final ResponseCallback<List<LessonDoc>> callback) {
        post("/lesson/getStuLessonDocs", params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                List<LessonDoc> docs;
                try {
                    JSONObject json = new JSONObject(data);
                    // A reply without result "success" reports the server's code and message and
                    // converts nothing.
                    if (!"success".equals(json.optString("result"))) {
                        callback.onFailure(json.optString("code"), json.optString("message"));
                        return;
                    }
                    // getJSONArray throws when "data" is missing or not an array, which the catch
                    // below turns into a FAILURE report.
                    docs = new Gson().fromJson(json.getJSONArray("data").toString(),
                            new TypeToken<List<LessonDoc>>() {
                            }.getType());
                } catch (Exception e) {
                    callback.onFailure(ResponseCode.FAILURE, "" + e.getMessage());
                    return;
                }
                // A null result from Gson becomes an empty list, so onSuccess is never handed null
                // here.
                callback.onSuccess(docs != null ? docs : new ArrayList<LessonDoc>());
            }

            @Override
            public void onFailure(String code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    // ==================== 传输 ====================

    /**
     * POSTs the parameters (form encoded, with the common ones added) to base url + path.
     */
    public void post(final String path, Map<String, ?> params, final ResponseCallback<String> callback) {
        // The form is built on the calling thread, so the stored token and the timestamp are read
        // when the call is made, not when it runs.
        final Map<String, String> form = buildParams(params);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // Headers must be set before getOutputStream connects, because
                    // HttpURLConnection rejects request properties after that.
                    conn = open(path);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(encodeForm(form).getBytes("UTF-8"));
                    out.close();
                    readReply(conn, callback);
                } catch (Exception e) {
                    // Any I/O or URL error becomes code "-1"; the "" + prefix turns a null message
                    // into the text "null".
                    deliverFailure(callback, "-1", "" + e.getMessage());
                } finally {
                    // Disconnecting is safe only here, because readReply has already read the
                    // whole body on this thread.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * POSTs the parameters and one file as multipart/form-data.
     */
    public void upload(final String path, Map<String, ?> params, final String fileField, final File file,
                       final ResponseCallback<String> callback) {
        final Map<String, String> form = buildParams(params);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A fresh boundary per upload, built from the current time in milliseconds.
                String boundary = "----ApiClient" + System.currentTimeMillis();
                HttpURLConnection conn = null;
                try {
                    conn = open(path);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    // Each form field becomes its own text part, written before the file part.
                    for (Map.Entry<String, String> entry : form.entrySet()) {
                        out.write(("--" + boundary + "\r\n"
                                + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                                + entry.getValue() + "\r\n").getBytes("UTF-8"));
                    }
                    // The file part is named by fileField, keeps the file's own name and gets a
                    // content type guessed from its extension.
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                            + file.getName() + "\"\r\n"
                            + "Content-Type: " + contentType(file.getName()) + "\r\n\r\n").getBytes("UTF-8"));
                    // The file is copied in 4 KB chunks and closed even if a write fails.
                    InputStream in = new FileInputStream(file);
                    byte[] buffer = new byte[4096];
                    int n;
                    try {
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    // The closing boundary ends with "--", which marks the end of the multipart
                    // body.
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    readReply(conn, callback);
                } catch (Exception e) {
                    deliverFailure(callback, "-1", "" + e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private HttpURLConnection open(String path) throws IOException {
        // The base URL is read on every request, so a change in ApiConfig applies to the next
        // call.
        HttpURLConnection conn = (HttpURLConnection) new URL(ApiConfig.getBaseUrl() + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        return conn;
    }

    private void readReply(HttpURLConnection conn, ResponseCallback<String> callback) throws IOException {
        int status = conn.getResponseCode();
        // Any status other than 200 fails with the number as its code, e.g. "500", and the body is
        // not read.
        if (status != HttpURLConnection.HTTP_OK) {
            deliverFailure(callback, "" + status, conn.getResponseMessage());
            return;
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 and delivered as success even when its "result" is a
        // failure; callers check that field themselves.
        deliverSuccess(callback, new String(body.toByteArray(), "UTF-8"));
    }

    private void deliverSuccess(final ResponseCallback<String> callback, final String body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 登录失效：93 其他设备登录，95 登录过期
                try {
                    // A body that is not a JSON object skips the event check but is still passed
                    // to the callback.
                    JSONObject json = new JSONObject(body);
                    String code = json.optString("code");
                    if (ResponseCode.KICKED_OUT.equals(code) || ResponseCode.TOKEN_EXPIRED.equals(code)) {
                        // The event is posted before the callback runs, on the same main-thread
                        // turn.
                        ActivityHelper.post(new EventMessage(code, json.optString("message")));
                    }
                } catch (Exception e) {
                    // not a JSON object
                }
                // A null callback is allowed, so fire-and-forget calls can pass null.
                if (callback != null) {
                    callback.onSuccess(body);
                }
            }
        });
    }

    private void deliverFailure(final ResponseCallback<String> callback, final String code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * Caller's parameters plus token, timestamp, apiVersion, appVersion and their sign.
     */
    private Map<String, String> buildParams(Map<String, ?> params) {
        Map<String, String> form = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Entries with a null key or value are dropped; the others are turned into text
                // with String.valueOf, e.g. Integer 3 becomes "3".
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        UserInfo user = UserInfo.getUser();
        String token = user != null && user.getToken() != null ? user.getToken() : "";
        // A token supplied by the caller wins; otherwise the stored user's token is used, or ""
        // when no user or token exists.
        if (!form.containsKey("token")) {
            form.put("token", token);
        }
        // 调用方给出的 timestamp / apiVersion / appVersion 优先
        HashMap<String, String> signParams = new HashMap<String, String>();
        signParams.put("token", form.get("token"));
        // Without a caller value the timestamp is local time as 14 digits, from year down to
        // second.
        signParams.put("timestamp", form.containsKey("timestamp") ? form.get("timestamp")
                : new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        signParams.put("apiVersion", form.containsKey("apiVersion") ? form.get("apiVersion")
                : (AppConfig.apiVersion != null ? AppConfig.apiVersion : ""));
        signParams.put("appVersion", form.containsKey("appVersion") ? form.get("appVersion")
                : (AppConfig.appVersion != null ? AppConfig.appVersion : ""));
        try {
            // The signature covers only these four entries, not the caller's other parameters.
            String sign = SignUtil.sign(signParams, true);
            // The four signed values overwrite the form's entries; a caller's own value is
            // unchanged, because it was copied from the form.
            form.putAll(signParams);
            form.put("sign", sign);
        } catch (Exception e) {
            // If signing throws, the request still goes out with the four fields but without a
            // sign field.
            form.putAll(signParams);
        }
        return form;
    }

    private static String encodeForm(Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // An ampersand goes between pairs; because the form is a HashMap, field order is
            // unspecified.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder writes UTF-8 percent escapes and turns spaces into "+", as form encoding
            // expects.
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String contentType(String name) {
        // Lower-casing first lets "A.JPG" match. Names with any other ending are sent as generic
        // binary.
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }
}

/*
 * Serves the app's API from one in-memory store guarded by a single lock: replies are computed
 * only from the seed file and earlier requests in the same run, no outside SMS, payment or push
 * service is contacted, and nothing is written back to disk.
 */
package com.pelvano.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the student app's REST API (com.pelvano.api.ApiConfig.getBaseUrl(),
 * "http://api.tutoring.example:8090"; the tests map api.tutoring.example to 127.0.0.1).
 * <p>
 * Requests are HTTP POST forms (multipart for the uploads) as ApiClient / RequestTask send them;
 * replies are JSON {result: "success"|"fail", message, code, ...} computed from an in-memory store:
 * users registered with an SMS code (kept here, see {@link #getLastVerifyCode}), login sessions by
 * token (code 22 when another device holds the session, 93 for a session taken over by a forced
 * login, 94 without a valid token, 95 for an expired one), profile, bindings, follows, shares,
 * feedback, device and ping reports, homework submissions and uploads, message read state...
 * Teachers, lessons, courseware, contracts, red packets, homework, articles and messages that no
 * job of the app creates come from stubs/server/data/student-seed.json.
 * <p>
 * Start with {@code new StudentApiServer().start(8090)} (or {@code new StudentApiServer(seedFile)}),
 * stop with {@link #stop()}.
 */
public class StudentApiServer {

    public static final String DEFAULT_SEED = "stubs/server/data/student-seed.json";

    private static final int PAGE_SIZE = 10;
    private static final int VERIFY_CODE_MINUTES = 10;
    private static final int NEVER_PINGED = 999999;

    private final File seedFile;
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private java.util.concurrent.ExecutorService executor;

    private JsonObject seed;
    private long startTime;
    private long tokenTtlMillis;
    private String publicHost;

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, VerifyCode> verifyCodes = new HashMap<String, VerifyCode>();
    private final Map<Integer, JsonObject> teachers = new LinkedHashMap<Integer, JsonObject>();
    private final List<JsonObject> articles = new ArrayList<JsonObject>();
    private final List<JsonObject> lessons = new ArrayList<JsonObject>();
    private final List<JsonObject> homework = new ArrayList<JsonObject>();
    private final List<JsonObject> contracts = new ArrayList<JsonObject>();
    private final List<JsonObject> redPackets = new ArrayList<JsonObject>();
    private final List<JsonObject> messages = new ArrayList<JsonObject>();
    private final Set<String> readMessages = new HashSet<String>();
    private final Set<String> deletedMessages = new HashSet<String>();
    private final Map<Integer, Set<Integer>> follows = new HashMap<Integer, Set<Integer>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
    private final List<JsonObject> deviceReports = new ArrayList<JsonObject>();
    private final List<JsonObject> pingReports = new ArrayList<JsonObject>();
    private final List<JsonObject> shareRecords = new ArrayList<JsonObject>();
    private final List<JsonObject> payOrders = new ArrayList<JsonObject>();
    private final List<JsonObject> logUploads = new ArrayList<JsonObject>();
    private int nextUserId = 10001;
    private int nextMessageId = 40001;
    private int nextFileId = 1;

    public StudentApiServer() {
        this(new File(System.getProperty("student.seed", DEFAULT_SEED)));
    }

    public StudentApiServer(File seedFile) {
        this.seedFile = seedFile;
    }

    // ==================== lifecycle ====================

    public void start(int port) throws IOException {
        if (seed == null) {
            loadSeed();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        publicHost = str(seed, "publicHost", "api.tutoring.example") + ":" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            executor.shutdownNow();
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    // ==================== store access for tests ====================

    /** The code last sent by sendVerifyCode to this number (what the SMS would carry), or null. */
    public String getLastVerifyCode(String mobileNo) {
        synchronized (lock) {
            VerifyCode code = verifyCodes.get(mobileNo);
            return code == null ? null : code.code;
        }
    }

    /** The stored account of this mobile number as JSON (password as stored), or null. */
    public JsonObject getUser(String mobileNo) {
        synchronized (lock) {
            User user = findByMobile(mobileNo);
            return user == null ? null : user.toStoreJson();
        }
    }

    /** Stored records: "feedback", "device", "ping", "share", "homework", "follow", "contract", "pay", "log". */
    public List<JsonObject> getRecords(String kind) {
        synchronized (lock) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            if ("feedback".equals(kind)) {
                list.addAll(feedbacks);
            } else if ("device".equals(kind)) {
                list.addAll(deviceReports);
            } else if ("ping".equals(kind)) {
                list.addAll(pingReports);
            } else if ("share".equals(kind)) {
                list.addAll(shareRecords);
            } else if ("homework".equals(kind)) {
                list.addAll(homework);
            } else if ("log".equals(kind)) {
                list.addAll(logUploads);
            } else if ("pay".equals(kind)) {
                list.addAll(payOrders);
            } else if ("contract".equals(kind)) {
                list.addAll(contracts);
            } else if ("follow".equals(kind)) {
                for (Map.Entry<Integer, Set<Integer>> entry : follows.entrySet()) {
                    for (Integer teacherId : entry.getValue()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("userId", entry.getKey());
                        o.addProperty("teacherId", teacherId);
                        list.add(o);
                    }
                }
            }
            List<JsonObject> copies = new ArrayList<JsonObject>();
            for (JsonObject o : list) {
                copies.add(o.deepCopy());
            }
            return copies;
        }
    }

    // ==================== seed ====================

    private void loadSeed() throws IOException {
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        synchronized (lock) {
            seed = JsonParser.parseString(text).getAsJsonObject();
            startTime = System.currentTimeMillis();
            publicHost = str(seed, "publicHost", "api.tutoring.example");
            tokenTtlMillis = seed.get("tokenTtlDays").getAsLong() * 24L * 3600L * 1000L;
            for (JsonElement e : seed.getAsJsonArray("teachers")) {
                JsonObject t = e.getAsJsonObject();
                teachers.put(t.get("id").getAsInt(), t);
            }
            for (JsonElement e : seed.getAsJsonArray("articles")) {
                articles.add(e.getAsJsonObject());
            }
            for (JsonElement e : seed.getAsJsonArray("lessons")) {
                JsonObject lesson = e.getAsJsonObject().deepCopy();
                long start = startTime + lesson.get("startOffsetMinutes").getAsLong() * 60000L;
                lesson.addProperty("startMillis", start);
                lesson.addProperty("endMillis", start + lesson.get("durationMinutes").getAsLong() * 60000L);
                lessons.add(lesson);
            }
            for (JsonElement e : seed.getAsJsonArray("homework")) {
                JsonObject hw = e.getAsJsonObject().deepCopy();
                hw.addProperty("createdOn", format(startTime + hw.get("createdOffsetMinutes").getAsLong() * 60000L));
                hw.addProperty("requestTime", format(startTime + hw.get("requestOffsetMinutes").getAsLong() * 60000L));
                hw.addProperty("status", "0");
                hw.addProperty("isRead", "0");
                hw.addProperty("doneOn", "");
                hw.addProperty("studentComment", "");
                hw.add("studentMessage", new JsonArray());
                hw.add("studentAttachment", new JsonArray());
                homework.add(hw);
            }
            for (JsonElement e : seed.getAsJsonArray("contracts")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("sharedTo", "");
                contracts.add(c);
            }
            for (JsonElement e : seed.getAsJsonArray("redPackets")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                r.addProperty("validEndMillis", startTime + r.get("validEndOffsetDays").getAsLong() * 24L * 3600L * 1000L);
                redPackets.add(r);
            }
            for (JsonElement e : seed.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("createdMillis", startTime + m.get("createdOffsetMinutes").getAsLong() * 60000L);
                messages.add(m);
            }
            for (JsonElement e : seed.getAsJsonArray("students")) {
                JsonObject s = e.getAsJsonObject();
                User user = newUser(s.get("mobileNo").getAsString(), s.get("password").getAsString());
                user.nickName = str(s, "nickName", user.nickName);
                user.realName = str(s, "realName", "");
                user.sex = str(s, "sex", "");
                user.gradeId = str(s, "gradeId", "");
                user.qqOpenId = str(s, "qqOpenId", "");
                user.wxOpenId = str(s, "wxOpenId", "");
                claimSeedData(user);
            }
        }
    }

    // ==================== HTTP ====================

    private void serve(HttpExchange exchange) throws IOException {
        Request req;
        try {
            req = new Request(exchange);
        } catch (Exception e) {
            sendJson(exchange, fail("1", "请求格式错误"));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        try {
            if (serveFile(exchange, path, req)) {
                return;
            }
            JsonObject reply;
            synchronized (lock) {
                reply = dispatch(path, req);
            }
            if (reply == null) {
                byte[] body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(404, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
                return;
            }
            sendJson(exchange, reply);
        } catch (Exception e) {
            byte[] body = ("server error: " + e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }
    }

    private static final Set<String> SIGN_IN_PATHS = new HashSet<String>(java.util.Arrays.asList(
            "/user/login", "/user/register", "/user/registerAndBind", "/user/resetPassword",
            "/user/sendVerifyCode", "/user/thirdLogin", "/user/bindAccount"));

    private JsonObject dispatch(String path, Request req) {
        if (req.has("sign") && !signatureValid(req)) {
            return fail("1", "签名错误");
        }
        // a session taken over or expired ends on its next request (logins decide for themselves)
        Session session = sessions.get(req.get("token"));
        if (session != null && !SIGN_IN_PATHS.contains(path)
                && ("KICKED".equals(session.state) || "ACTIVE".equals(session.state) && expired(session))) {
            return authError(req);
        }
        switch (path) {
            case "/user/login":
                return login(req);
            case "/user/register":
                return register(req);
            case "/user/registerAndBind":
                return registerAndBind(req);
            case "/user/resetPassword":
                return resetPassword(req);
            case "/user/sendVerifyCode":
                return sendVerifyCode(req);
            case "/user/thirdLogin":
                return thirdLogin(req);
            case "/user/bindAccount":
                return bindAccount(req);
            case "/user/logout":
                return logout(req);
            case "/user/verifyPassword":
                return verifyPassword(req);
            case "/user/changePassword":
                return changePassword(req);
            case "/user/changePhone":
                return changePhone(req);
            case "/user/getPersonInfo":
                return getPersonInfo(req);
            case "/user/updatePersonInfo":
                return updatePersonInfo(req);
            case "/user/uploadHeadPicture":
                return uploadHeadPicture(req);
            case "/user/bindInviteCode":
                return bindInviteCode(req);
            case "/bind/bindQQ":
                return bindThird(req, "1", req.get("openQQId"));
            case "/bind/bindWX":
                return bindThird(req, "2", req.get("openWXId"));
            case "/bind/unbindQQ":
                return unbindThird(req, "1");
            case "/bind/unbindWX":
                return unbindThird(req, "2");
            case "/app/checkVersion":
                return checkVersion(req);
            case "/app/uploadDeviceInfo":
                return uploadDeviceInfo(req);
            case "/app/feedback":
                return feedback(req);
            case "/ping/getLastPingTime":
                return getLastPingTime(req);
            case "/ping/getServerList":
                return getServerList();
            case "/ping/uploadPingInfo":
                return uploadPingInfo(req);
            case "/ping/getDomain":
                return getDomain();
            case "/common/getSubjects":
                return listOf(seed.getAsJsonArray("subjects"), "subjectId", "subjectName");
            case "/common/getGradeList":
                return listOf(seed.getAsJsonArray("grades"), "gradeId", "gradeName");
            case "/common/getProvinces":
                return listOf(seed.getAsJsonArray("provinces"), "provinceId", "provinceName");
            case "/common/getCities":
                return getCities(req);
            case "/common/getDistricts":
                return getDistricts(req);
            case "/home/getHotTeacherInfo":
                return getHotTeacherInfo();
            case "/article/getActiveList":
                return getActiveList(req);
            case "/article/getArticleDetail":
                return getArticleDetail(req);
            case "/share/getShareDetail":
                return getShareDetail(req);
            case "/share/getInviteShare":
                return getInviteShare(req);
            case "/share/recordShare":
                return recordShare(req);
            case "/teacher/follow":
                return follow(req, true);
            case "/teacher/unfollow":
                return follow(req, false);
            case "/contract/getContractList":
                return getContractList(req);
            case "/contract/getContractDetail":
                return getContractDetail(req);
            case "/pay/getPayInfo":
                return getPayInfo(req);
            case "/contract/shareContract":
                return shareContract(req, true);
            case "/contract/unshareContract":
                return shareContract(req, false);
            case "/redPacket/getRedPacketList":
                return getRedPacketList(req);
            case "/homework/getHomeworkList":
                return getHomeworkList(req);
            case "/homework/getHomeworkDetail":
                return getHomeworkDetail(req);
            case "/homework/readHomework":
                return readHomework(req);
            case "/homework/submitHomework":
                return submitHomework(req);
            case "/homework/getUnreadCount":
                return getUnreadHomeworkCount(req);
            case "/homework/uploadHomeworkFile":
                return uploadHomeworkFile(req);
            case "/lesson/getStuLesson":
                return getStuLesson(req);
            case "/lesson/getLessonFilter":
                return getLessonFilter();
            case "/lesson/getLessonMediaList":
                return getLessonMediaList(req);
            case "/lesson/getStuLessonDocs":
                return getStuLessonDocs(req);
            case "/lesson/getStuRecordList":
                return getStuRecordList(req);
            case "/lesson/delStuTrailVideo":
                return delStuTrailVideo(req);
            case "/notification/getLatestMessages":
                return getLatestMessages(req);
            case "/notification/getMessageByNoticeType":
                return getMessageByNoticeType(req);
            case "/notification/updateMessageReadStatus":
                return updateMessageReadStatus(req);
            case "/notification/delMessage":
                return delMessage(req);
            case "/lesson/uploadImage":
                return uploadBoardImage(req);
            case "/log/uploadLog":
                return uploadLog(req);
            case "/expression/getExpressions":
                return getExpressions(req);
            default:
                return null;
        }
    }

    // ==================== users and sessions ====================

    private JsonObject login(Request req) {
        User user = findByMobile(req.get("mobileNo"));
        if (user == null || !user.password.equals(req.get("password"))) {
            return fail("1", "账号或密码错误");
        }
        return startSession(user, req, "登录成功");
    }

    private JsonObject thirdLogin(Request req) {
        String openId = req.get("openId");
        String type = req.get("type");
        if (openId.isEmpty()) {
            return fail("1", "缺少openId");
        }
        User user = findByOpenId(type, openId);
        if (user == null) {
            return fail("61", "该第三方账号未绑定");
        }
        return startSession(user, req, "登录成功");
    }

    /**
     * A new token for the user. An active session held by another device (its token is not the
     * one this request carries) blocks with code 22 unless isForce=1; a forced login turns it into
     * a taken-over session (code 93 on its next request).
     */
    private JsonObject startSession(User user, Request req, String message) {
        Session current = activeSession(user.id);
        boolean sameDevice = current != null && current.token.equals(req.get("token"));
        if (current != null && !sameDevice && !"1".equals(req.get("isForce"))) {
            return fail("22", "账号已在其他设备登录");
        }
        if (current != null) {
            current.state = sameDevice ? "REPLACED" : "KICKED";
        }
        Session session = new Session();
        session.token = UUID.randomUUID().toString().replace("-", "");
        session.userId = user.id;
        session.createdAt = System.currentTimeMillis();
        session.deviceInfo = req.get("deviceInfo");
        session.state = "ACTIVE";
        sessions.put(session.token, session);
        JsonObject reply = ok(message);
        reply.addProperty("token", session.token);
        reply.add("data", user.toLoginJson());
        return reply;
    }

    private Session activeSession(int userId) {
        for (Session s : sessions.values()) {
            if (s.userId == userId && "ACTIVE".equals(s.state) && !expired(s)) {
                return s;
            }
        }
        return null;
    }

    private boolean expired(Session s) {
        return System.currentTimeMillis() - s.createdAt > tokenTtlMillis;
    }

    /** The user of the request's token, or null (see authError). */
    private User auth(Request req) {
        Session s = sessions.get(req.get("token"));
        if (s == null || !"ACTIVE".equals(s.state) || expired(s)) {
            return null;
        }
        return users.get(s.userId);
    }

    private JsonObject authError(Request req) {
        Session s = sessions.get(req.get("token"));
        if (s != null && "KICKED".equals(s.state)) {
            return fail("93", "账号已在其他设备登录，请重新登录");
        }
        if (s != null && "ACTIVE".equals(s.state) && expired(s)) {
            return fail("95", "登录已过期，请重新登录");
        }
        return fail("94", "请先登录");
    }

    private JsonObject sendVerifyCode(Request req) {
        String mobile = req.get("mobileNo");
        String type = req.get("codeType");
        if (!mobile.matches("1\\d{10}")) {
            return fail("1", "手机号码不正确");
        }
        User user = findByMobile(mobile);
        if (("0".equals(type) || "2".equals(type)) && user != null) {
            return fail("1", "该手机号已注册");
        }
        if ("1".equals(type) && user == null) {
            return fail("1", "该手机号未注册");
        }
        VerifyCode code = new VerifyCode();
        code.code = String.format("%06d", random.nextInt(1000000));
        code.type = type;
        code.sentAt = System.currentTimeMillis();
        verifyCodes.put(mobile, code);
        return ok("验证码已发送");
    }

    /** Checks and uses up the code sent to this number. */
    private boolean useVerifyCode(String mobile, String code) {
        VerifyCode sent = verifyCodes.get(mobile);
        if (sent == null || !sent.code.equals(code)
                || System.currentTimeMillis() - sent.sentAt > VERIFY_CODE_MINUTES * 60000L) {
            return false;
        }
        verifyCodes.remove(mobile);
        return true;
    }

    private JsonObject register(Request req) {
        String mobile = req.get("mobileNo");
        String code = req.has("msgCode") ? req.get("msgCode") : req.get("verifyCode");
        JsonObject error = checkNewAccount(mobile, req.get("password"), code, req.get("inviteCode"));
        if (error != null) {
            return error;
        }
        User user = createAccount(mobile, req);
        JsonObject reply = ok("注册成功");
        reply.add("data", user.toLoginJson());
        return reply;
    }

    private JsonObject registerAndBind(Request req) {
        String mobile = req.get("mobileNo");
        String type = req.get("type");
        String openId = req.get("openId");
        if (openId.isEmpty() || findByOpenId(type, openId) != null) {
            return fail("1", "该第三方账号已绑定其他账号");
        }
        JsonObject error = checkNewAccount(mobile, req.get("password"), req.get("verifyCode"), req.get("inviteCode"));
        if (error != null) {
            return error;
        }
        User user = createAccount(mobile, req);
        user.setOpenId(type, openId);
        return startSession(user, req, "注册成功");
    }

    private JsonObject checkNewAccount(String mobile, String password, String code, String inviteCode) {
        if (!mobile.matches("1\\d{10}")) {
            return fail("1", "手机号码不正确");
        }
        if (findByMobile(mobile) != null) {
            return fail("1", "该手机号已注册");
        }
        if (password.isEmpty()) {
            return fail("1", "密码不能为空");
        }
        if (!inviteCode.isEmpty() && !validInviteCode(inviteCode)) {
            return fail("1", "邀请码不存在");
        }
        if (!useVerifyCode(mobile, code)) {
            return fail("1", "验证码错误");
        }
        return null;
    }

    private User createAccount(String mobile, Request req) {
        User user = newUser(mobile, req.get("password"));
        user.inviteCode = req.get("inviteCode");
        user.platform = req.get("platform");
        user.source = req.get("source");
        claimSeedData(user);
        // 欢迎消息
        JsonObject welcome = new JsonObject();
        welcome.addProperty("messageId", nextMessageId++);
        welcome.addProperty("noticeType", "ASSISTANE");
        welcome.addProperty("userId", user.id);
        welcome.addProperty("title", "欢迎加入");
        welcome.addProperty("message", "你好，" + user.nickName + "，欢迎注册！");
        welcome.addProperty("url", "");
        welcome.addProperty("createdMillis", System.currentTimeMillis());
        messages.add(welcome);
        return user;
    }

    private JsonObject resetPassword(Request req) {
        String mobile = req.get("mobileNo");
        User user = findByMobile(mobile);
        if (user == null) {
            return fail("1", "该手机号未注册");
        }
        if (req.get("newPassword").isEmpty()) {
            return fail("1", "密码不能为空");
        }
        if (!useVerifyCode(mobile, req.get("verifyCode"))) {
            return fail("1", "验证码错误");
        }
        user.password = req.get("newPassword");
        return ok("密码修改成功");
    }

    private JsonObject bindAccount(Request req) {
        User user = findByMobile(req.get("mobileNo"));
        if (user == null || !user.password.equals(req.get("password"))) {
            return fail("1", "账号或密码错误");
        }
        String type = req.get("type");
        String openId = req.get("openId");
        if (openId.isEmpty()) {
            return fail("1", "缺少openId");
        }
        User holder = findByOpenId(type, openId);
        if (holder != null && holder.id != user.id) {
            return fail("1", "该第三方账号已绑定其他账号");
        }
        String bound = user.getOpenId(type);
        if (!"1".equals(req.get("isForce"))) {
            if (!bound.isEmpty() && !bound.equals(openId)) {
                return fail("22", "该账号已绑定其他第三方账号，是否重新绑定");
            }
            Session current = activeSession(user.id);
            if (current != null && !current.token.equals(req.get("token"))) {
                return fail("22", "账号已在其他设备登录，是否继续绑定");
            }
        }
        user.setOpenId(type, openId);
        return startSession(user, req, "绑定成功");
    }

    private JsonObject logout(Request req) {
        Session s = sessions.get(req.get("token"));
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        s.state = "LOGGED_OUT";
        return ok("已退出登录");
    }

    private JsonObject verifyPassword(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        return user.password.equals(req.get("password")) ? ok("密码正确") : fail("1", "密码错误");
    }

    private JsonObject changePassword(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        if (!user.password.equals(req.get("oldPassword"))) {
            return fail("1", "原密码错误");
        }
        if (req.get("newPassword").isEmpty()) {
            return fail("1", "新密码不能为空");
        }
        user.password = req.get("newPassword");
        return ok("密码修改成功");
    }

    private JsonObject changePhone(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        String mobile = req.get("newMobileNo");
        if (!mobile.matches("1\\d{10}")) {
            return fail("1", "手机号码不正确");
        }
        if (findByMobile(mobile) != null) {
            return fail("1", "该手机号已注册");
        }
        if (!useVerifyCode(mobile, req.get("verifyCode"))) {
            return fail("1", "验证码错误");
        }
        if (user.userName.equals(user.mobileNo)) {
            user.userName = mobile;
        }
        user.mobileNo = mobile;
        return ok("手机号修改成功");
    }

    private JsonObject getPersonInfo(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        JsonObject data = new JsonObject();
        data.addProperty("headPicture", user.headPicture);
        data.addProperty("realName", user.realName);
        data.addProperty("nickName", user.nickName);
        data.addProperty("sex", user.sex);
        data.addProperty("hopeCurriculum", user.hopeCurriculum);
        data.addProperty("address", user.address);
        data.addProperty("isQQBind", user.qqOpenId.isEmpty() ? "0" : "1");
        data.addProperty("isWXBind", user.wxOpenId.isEmpty() ? "0" : "1");
        data.addProperty("inviteCode", user.inviteCode);
        JsonObject grade = find(seed.getAsJsonArray("grades"), "gradeId", user.gradeId);
        data.add("grade", pair("gradeId", user.gradeId, "gradeName", grade == null ? "" : str(grade, "gradeName", "")));
        JsonObject province = find(seed.getAsJsonArray("provinces"), "provinceId", user.provinceId);
        data.add("province", pair("provinceId", user.provinceId, "provinceName",
                province == null ? "" : str(province, "provinceName", "")));
        JsonObject city = province == null ? null : find(province.getAsJsonArray("cities"), "cityId", user.cityId);
        data.add("city", pair("cityId", user.cityId, "cityName", city == null ? "" : str(city, "cityName", "")));
        JsonObject district = city == null ? null : find(city.getAsJsonArray("districts"), "districtId", user.districtId);
        data.add("district", pair("districtId", user.districtId, "districtName",
                district == null ? "" : str(district, "districtName", "")));
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    private JsonObject updatePersonInfo(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        if (req.has("gradeId") && find(seed.getAsJsonArray("grades"), "gradeId", req.get("gradeId")) == null) {
            return fail("1", "年级不存在");
        }
        if (req.has("sex") && !req.get("sex").equals("0") && !req.get("sex").equals("1")) {
            return fail("1", "性别不正确");
        }
        if (req.has("provinceId")) {
            JsonObject province = find(seed.getAsJsonArray("provinces"), "provinceId", req.get("provinceId"));
            JsonObject city = province == null ? null : find(province.getAsJsonArray("cities"), "cityId", req.get("cityId"));
            JsonObject district = city == null ? null : find(city.getAsJsonArray("districts"), "districtId", req.get("districtId"));
            if (district == null) {
                return fail("1", "地址不正确");
            }
            user.provinceId = req.get("provinceId");
            user.cityId = req.get("cityId");
            user.districtId = req.get("districtId");
            user.address = req.get("address");
        }
        if (req.has("realName")) {
            user.realName = req.get("realName");
        }
        if (req.has("nickName")) {
            if (req.get("nickName").trim().isEmpty()) {
                return fail("1", "昵称不能为空");
            }
            user.nickName = req.get("nickName");
        }
        if (req.has("sex")) {
            user.sex = req.get("sex");
        }
        if (req.has("gradeId")) {
            user.gradeId = req.get("gradeId");
        }
        if (req.has("hopeCurriculum")) {
            user.hopeCurriculum = req.get("hopeCurriculum");
        }
        return ok("修改成功");
    }

    private JsonObject uploadHeadPicture(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        if (req.fileData == null || req.fileData.length == 0) {
            return fail("1", "请选择图片");
        }
        String name = "head_" + user.id + "_" + (nextFileId++) + extension(req.fileName, ".jpg");
        files.put("/user/headPicture/" + name, req.fileData);
        user.headPicture = "http://" + publicHost + "/user/headPicture/" + name;
        JsonObject reply = ok("上传成功");
        reply.addProperty("data", user.headPicture);
        return reply;
    }

    private JsonObject bindInviteCode(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        String code = req.get("inviteCode");
        if (!user.inviteCode.isEmpty()) {
            return fail("1", "已绑定邀请码");
        }
        if (code.isEmpty() || !validInviteCode(code)) {
            return fail("1", "邀请码不存在");
        }
        user.inviteCode = code;
        return ok("绑定成功");
    }

    private boolean validInviteCode(String code) {
        for (JsonElement e : seed.getAsJsonArray("inviteCodes")) {
            if (e.getAsString().equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject bindThird(Request req, String type, String openId) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        if (openId.isEmpty()) {
            return fail("1", "授权失败");
        }
        User holder = findByOpenId(type, openId);
        if (holder != null && holder.id != user.id) {
            return fail("1", "该账号已绑定其他用户");
        }
        user.setOpenId(type, openId);
        return ok("绑定成功");
    }

    private JsonObject unbindThird(Request req, String type) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        if (user.getOpenId(type).isEmpty()) {
            return fail("1", "尚未绑定");
        }
        user.setOpenId(type, "");
        return ok("解绑成功");
    }

    // ==================== app ====================

    private JsonObject checkVersion(Request req) {
        JsonObject version = seed.getAsJsonObject("version");
        JsonObject data = new JsonObject();
        data.addProperty("versionCode", version.get("versionCode").getAsInt());
        data.addProperty("version", version.get("version").getAsString());
        data.addProperty("isForce", version.get("isForce").getAsInt());
        data.addProperty("downloadUrl", version.get("downloadUrl").getAsString());
        data.addProperty("description", version.get("description").getAsString());
        JsonObject reply = ok(req.get("versionCode").equals(version.get("versionCode").getAsString())
                ? "已是最新版本" : "发现新版本");
        reply.add("data", data);
        return reply;
    }

    private JsonObject uploadDeviceInfo(Request req) {
        if (req.get("deviceInfo").isEmpty()) {
            return fail("1", "缺少设备信息");
        }
        JsonObject record = record(req, "userId", "sysInfo", "deviceInfo", "umengAppKey", "appSource");
        deviceReports.add(record);
        return ok("上传成功");
    }

    private JsonObject feedback(Request req) {
        if (req.get("message").trim().isEmpty()) {
            return fail("1", "反馈内容不能为空");
        }
        User user = auth(req);
        JsonObject record = record(req, "message");
        record.addProperty("userId", user == null ? 0 : user.id);
        feedbacks.add(record);
        return ok("反馈成功");
    }

    private JsonObject getLastPingTime(Request req) {
        User user = userOf(req);
        if (user == null) {
            return authError(req);
        }
        JsonObject data = new JsonObject();
        data.addProperty("pingInterval", user.lastPingAt == 0 ? NEVER_PINGED
                : (int) ((System.currentTimeMillis() - user.lastPingAt) / 60000L));
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    private JsonObject getServerList() {
        JsonObject data = new JsonObject();
        data.add("serverList", seed.getAsJsonArray("serverList").deepCopy());
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    private JsonObject uploadPingInfo(Request req) {
        JsonArray tests;
        try {
            tests = JsonParser.parseString(req.get("testList")).getAsJsonArray();
        } catch (Exception e) {
            return fail("1", "testList格式错误");
        }
        JsonObject record = record(req, "userId", "appVersion", "sysInfo", "deviceInfo", "appSource", "appNetwork", "appIp");
        record.add("testList", tests);
        pingReports.add(record);
        User user = userOf(req);
        if (user != null) {
            user.lastPingAt = System.currentTimeMillis();
        }
        return ok("上传成功");
    }

    private JsonObject getDomain() {
        JsonObject data = new JsonObject();
        data.addProperty("domain", seed.get("classDomain").getAsString());
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    // ==================== common data ====================

    private JsonObject listOf(JsonArray source, String idKey, String nameKey) {
        JsonArray data = new JsonArray();
        for (JsonElement e : source) {
            JsonObject o = e.getAsJsonObject();
            data.add(pair(idKey, str(o, idKey, ""), nameKey, str(o, nameKey, "")));
        }
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    private JsonObject getCities(Request req) {
        JsonObject province = find(seed.getAsJsonArray("provinces"), "provinceId", req.get("provinceId"));
        if (province == null) {
            return fail("1", "省份不存在");
        }
        return listOf(province.getAsJsonArray("cities"), "cityId", "cityName");
    }

    private JsonObject getDistricts(Request req) {
        for (JsonElement p : seed.getAsJsonArray("provinces")) {
            JsonObject city = find(p.getAsJsonObject().getAsJsonArray("cities"), "cityId", req.get("cityId"));
            if (city != null) {
                return listOf(city.getAsJsonArray("districts"), "districtId", "districtName");
            }
        }
        return fail("1", "城市不存在");
    }

    // ==================== home, articles, shares, teachers ====================

    private JsonObject getHotTeacherInfo() {
        JsonObject reply = ok("");
        JsonArray banner = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            banner.add(link(e.getAsJsonObject()));
        }
        reply.add("banner", banner);
        JsonObject ads = seed.getAsJsonObject("ads");
        for (String key : new String[]{"ad1", "ad2", "ad3"}) {
            JsonElement ad = ads.get(key);
            if (ad == null || ad.isJsonNull()) {
                reply.addProperty(key, "");
            } else {
                reply.add(key, link(ad.getAsJsonObject()));
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject t : teachers.values()) {
            if (t.get("recommend").getAsBoolean()) {
                items.add(teacherJson(t));
            }
        }
        reply.addProperty("recommendCount", items.size());
        JsonObject teacherList = new JsonObject();
        teacherList.add("items", items);
        reply.add("teachers", teacherList);
        return reply;
    }

    private JsonObject teacherJson(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.get("id").getAsInt());
        for (String key : new String[]{"gradeIds", "gradeName", "headPicture", "nickName", "subjectIds",
                "subjectName", "teachExperience"}) {
            o.addProperty(key, str(t, key, ""));
        }
        JsonArray tags = t.getAsJsonArray("personalTag");
        if (tags == null || tags.size() == 0) {
            o.addProperty("personalTag", "");
        } else {
            o.add("personalTag", tags.deepCopy());
        }
        return o;
    }

    private JsonObject link(JsonObject src) {
        JsonObject o = new JsonObject();
        o.addProperty("tid", src.get("tid").getAsInt());
        o.addProperty("title", str(src, "title", ""));
        o.addProperty("linkImage", str(src, "linkImage", ""));
        o.addProperty("linkUrl", str(src, "linkUrl", ""));
        o.addProperty("linkType", src.get("linkType").getAsInt());
        return o;
    }

    private JsonObject getActiveList(Request req) {
        String type = req.get("activeType");
        List<JsonObject> matching = new ArrayList<JsonObject>();
        for (JsonObject a : articles) {
            if (type.isEmpty() || type.equals(a.get("activeType").getAsString())) {
                matching.add(a);
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject a : page(matching, req)) {
            JsonObject o = link(a);
            o.addProperty("linkType", a.get("linkType").getAsString());
            items.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", matching.size());
        data.add("items", items);
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    private JsonObject getArticleDetail(Request req) {
        JsonObject a = article(req.get("tid"));
        if (a == null) {
            return fail("1", "文章不存在");
        }
        JsonObject reply = ok("");
        reply.addProperty("tid", a.get("tid").getAsInt());
        reply.addProperty("title", str(a, "title", ""));
        reply.addProperty("author", str(a, "author", ""));
        reply.addProperty("createOn", str(a, "createOn", ""));
        reply.addProperty("content", str(a, "content", ""));
        return reply;
    }

    private JsonObject article(String tid) {
        for (JsonObject a : articles) {
            if (a.get("tid").getAsString().equals(tid)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject getShareDetail(Request req) {
        JsonObject data = new JsonObject();
        if (req.has("teacherId")) {
            JsonObject t = teacherOf(req.get("teacherId"));
            if (t == null) {
                return fail("1", "老师不存在");
            }
            data.addProperty("shareTitle", "推荐好老师：" + str(t, "nickName", ""));
            data.addProperty("shareDesc", str(t, "subjectName", "") + " · 教龄" + str(t, "teachExperience", ""));
            data.addProperty("shareImage", str(t, "headPicture", ""));
            data.addProperty("shareUrl", "http://h5.tutor.example/teacherinfo/" + t.get("id").getAsInt());
            data.addProperty("tid", "");
            data.addProperty("canShare", "true");
        } else {
            JsonObject a = article(req.get("tid"));
            if (a == null) {
                return fail("1", "分享内容不存在");
            }
            data.addProperty("shareTitle", str(a, "shareTitle", ""));
            data.addProperty("shareDesc", str(a, "shareDesc", ""));
            data.addProperty("shareImage", str(a, "shareImage", ""));
            data.addProperty("shareUrl", str(a, "shareUrl", ""));
            data.addProperty("tid", a.get("tid").getAsString());
            data.addProperty("canShare", String.valueOf(a.get("canShare").getAsBoolean()));
        }
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    private JsonObject getInviteShare(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        JsonObject invite = seed.getAsJsonObject("inviteShare");
        JsonObject data = new JsonObject();
        data.addProperty("shareTitle", str(invite, "shareTitle", ""));
        data.addProperty("shareContent", str(invite, "shareContent", ""));
        data.addProperty("shareImage", str(invite, "shareImage", ""));
        data.addProperty("shareUrl", str(invite, "shareUrl", "") + "?uid=" + user.id);
        data.addProperty("canShare", "true");
        data.addProperty("canShareMsg", "");
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    private JsonObject recordShare(Request req) {
        if (req.get("shareChannel").isEmpty()) {
            return fail("1", "缺少分享渠道");
        }
        JsonObject record = record(req, "shareChannel", "sId", "refType");
        User user = auth(req);
        record.addProperty("userId", user == null ? 0 : user.id);
        shareRecords.add(record);
        return ok("分享已记录");
    }

    private JsonObject follow(Request req, boolean follow) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        JsonObject t = teacherOf(req.get("teacherId"));
        if (t == null) {
            return fail("1", "老师不存在");
        }
        Set<Integer> set = follows.get(user.id);
        if (set == null) {
            set = new HashSet<Integer>();
            follows.put(user.id, set);
        }
        int teacherId = t.get("id").getAsInt();
        if (follow) {
            if (!set.add(teacherId)) {
                return fail("1", "已关注该老师");
            }
            return ok("关注成功");
        }
        if (!set.remove(teacherId)) {
            return fail("1", "未关注该老师");
        }
        return ok("取消关注");
    }

    private JsonObject teacherOf(String id) {
        try {
            return teachers.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ==================== contracts and red packets ====================

    private static final String[] CONTRACT_STATES = {"UNPAY", "PERFORMING", "COMPLETE"};

    private JsonObject getContractList(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        String status = req.has("contractStatus") ? req.get("contractStatus") : "ALL";
        List<JsonObject> matching = new ArrayList<JsonObject>();
        int noPay = 0;
        for (JsonObject c : contracts) {
            if (!owned(c, user)) {
                continue;
            }
            if ("UNPAY".equals(c.get("status").getAsString())) {
                noPay++;
            }
            if ("ALL".equals(status) || status.equals(c.get("status").getAsString())) {
                matching.add(c);
            }
        }
        JsonArray items = new JsonArray();
        int size = req.has("pageSize") ? Integer.parseInt(req.get("pageSize")) : matching.size();
        int pageIndex = req.has("pageIndex") ? Integer.parseInt(req.get("pageIndex")) : 1;
        for (int i = (pageIndex - 1) * size; i < matching.size() && i < pageIndex * size; i++) {
            JsonObject c = matching.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("contractId", c.get("contractId").getAsInt());
            o.addProperty("isTry", str(c, "isTry", "0"));
            o.addProperty("contractNo", str(c, "contractNo", ""));
            o.addProperty("subjectName", subjectName(str(c, "subjectId", "")));
            o.addProperty("gradeName", str(c, "gradeName", ""));
            o.addProperty("lessonCount", c.get("lessonCount").getAsInt());
            o.addProperty("totalPrice", str(c, "totalPrice", "0"));
            // 1 待付款，2 进行中，3 已完成
            o.addProperty("contractStatus", indexOf(CONTRACT_STATES, c.get("status").getAsString()) + 1);
            o.addProperty("createdOn", str(c, "createdOn", ""));
            o.addProperty("sharedTo", str(c, "sharedTo", ""));
            items.add(o);
        }
        JsonObject list = new JsonObject();
        list.addProperty("total", matching.size());
        list.add("items", items);
        JsonObject reply = ok("");
        reply.add("contractList", list);
        reply.addProperty("noPayCount", noPay);
        return reply;
    }

    /** The user's item of the list whose idKey is id, or null. */
    private JsonObject own(List<JsonObject> items, String idKey, String id, User user) {
        for (JsonObject item : items) {
            if (owned(item, user) && item.get(idKey).getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** Lessons of the contract's subject that have ended. */
    private int lessonsTaken(JsonObject contract, User user) {
        int taken = 0;
        for (JsonObject lesson : lessons) {
            if (owned(lesson, user) && str(lesson, "subjectId", "").equals(str(contract, "subjectId", ""))
                    && lesson.get("endMillis").getAsLong() < System.currentTimeMillis()) {
                taken++;
            }
        }
        return taken;
    }

    private JsonObject getContractDetail(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        JsonObject c = own(contracts, "contractId", req.get("contractId"), user);
        if (c == null) {
            return fail("1", "合同不存在");
        }
        String status = c.get("status").getAsString();
        boolean paid = !"UNPAY".equals(status);
        int lessonCount = c.get("lessonCount").getAsInt();
        int free = c.has("freeLessonCount") ? c.get("freeLessonCount").getAsInt() : 0;
        int remain = "COMPLETE".equals(status) ? 0 : Math.max(0, lessonCount + free - lessonsTaken(c, user));
        double total = Double.parseDouble(str(c, "totalPrice", "0"));
        JsonObject contract = new JsonObject();
        contract.addProperty("contractId", c.get("contractId").getAsInt());
        contract.addProperty("contractNo", str(c, "contractNo", ""));
        contract.addProperty("subjectName", subjectName(str(c, "subjectId", "")));
        contract.addProperty("gradeName", str(c, "gradeName", ""));
        contract.addProperty("createdOn", str(c, "createdOn", ""));
        contract.addProperty("contractStatus", indexOf(CONTRACT_STATES, status) + 1);
        contract.addProperty("contractType", c.has("contractType") ? c.get("contractType").getAsInt() : 1);
        contract.addProperty("isPaid", paid ? 1 : 0);
        contract.addProperty("lessonCount", lessonCount);
        contract.addProperty("freeLessonCount", free);
        contract.addProperty("totalLessonCount", lessonCount + free);
        contract.addProperty("remainHours", remain);
        contract.addProperty("validDate", str(c, "validDate", ""));
        contract.addProperty("applicationId", "SQ" + c.get("contractId").getAsInt());
        contract.addProperty("agreeTime", paid ? str(c, "createdOn", "") : "");
        contract.addProperty("agreement", str(c, "agreement", ""));
        contract.addProperty("agreementUrl", "http://h5.tutoring.example/agreement?contractId=" + c.get("contractId").getAsInt());
        contract.addProperty("hasGift", 0);
        contract.addProperty("totalPrice", money(total));
        contract.addProperty("unitPrice", money(lessonCount == 0 ? 0 : total / lessonCount));
        contract.addProperty("discountPrice", money(0));
        contract.addProperty("couponPrice", money(0));
        contract.addProperty("paidPrice", money(paid ? total : 0));
        contract.addProperty("actualPrice", money(total));
        JsonObject order = new JsonObject();
        JsonObject teacher = teachers.get(c.get("teacherId").getAsInt());
        order.addProperty("contractId", c.get("contractId").getAsInt());
        order.addProperty("teacherName", teacher == null ? "" : str(teacher, "nickName", ""));
        order.addProperty("subjectFId", str(c, "subjectId", ""));
        order.addProperty("subjectName", subjectName(str(c, "subjectId", "")));
        order.addProperty("lessonCount", lessonCount);
        order.addProperty("realLessonCount", lessonsTaken(c, user));
        order.addProperty("remainHours", remain);
        order.addProperty("orderPrice", money(total));
        order.addProperty("shareStuId", str(c, "sharedTo", ""));
        JsonArray orders = new JsonArray();
        orders.add(order);
        JsonObject data = new JsonObject();
        data.add("contract", contract);
        data.add("orders", orders);
        data.add("gift", com.google.gson.JsonNull.INSTANCE);
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    /**
     * Creates a pending order and returns what the pay SDK needs: an Alipay order string
     * (payChannel 1) or the WeChat Pay request fields (payChannel 2). Orders stay unpaid here.
     */
    private JsonObject getPayInfo(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        String channel = req.get("payChannel");
        if (!"1".equals(channel) && !"2".equals(channel)) {
            return fail("1", "不支持的支付方式");
        }
        double amount;
        String subject;
        if ("CONTRACT".equals(req.get("payType"))) {
            JsonObject c = own(contracts, "contractId", req.get("contractId"), user);
            if (c == null) {
                return fail("1", "合同不存在");
            }
            if (!"UNPAY".equals(c.get("status").getAsString())) {
                return fail("1", "该合同已支付");
            }
            amount = Double.parseDouble(str(c, "totalPrice", "0"));
            long now = System.currentTimeMillis();
            for (String id : req.get("couponIds").split(",")) {
                if (id.trim().isEmpty()) {
                    continue;
                }
                JsonObject coupon = null;
                for (JsonObject r : redPackets) {
                    if (owned(r, user) && r.get("couponId").getAsString().equals(id.trim())) {
                        coupon = r;
                    }
                }
                if (coupon == null || coupon.get("used").getAsBoolean() || coupon.get("validEndMillis").getAsLong() < now
                        || Double.parseDouble(str(c, "totalPrice", "0")) < coupon.get("minMoney").getAsInt()) {
                    return fail("1", "红包不可用");
                }
                amount -= coupon.get("amount").getAsInt();
            }
            amount = Math.max(0, amount);
            subject = "合同" + str(c, "contractNo", "");
        } else if ("LIVE".equals(req.get("payType"))) {
            if (req.get("productId").isEmpty()) {
                return fail("1", "缺少课程");
            }
            try {
                amount = Double.parseDouble(req.get("amount"));
            } catch (NumberFormatException e) {
                return fail("1", "金额不正确");
            }
            subject = "直播课" + req.get("productId");
        } else {
            return fail("1", "不支持的订单类型");
        }
        String orderNo = "PO" + System.currentTimeMillis() + (payOrders.size() + 1);
        JsonObject order = record(req, "payType", "payChannel", "contractId", "couponIds", "productId");
        order.addProperty("orderNo", orderNo);
        order.addProperty("userId", user.id);
        order.addProperty("amount", money(amount));
        order.addProperty("status", "UNPAID");
        payOrders.add(order);
        JsonObject reply = ok("");
        if ("1".equals(channel)) {
            // The order string says sign_type RSA, but its sign is a hex MD5 of the order number
            // and amount, and the partner is a fixed value. Alipay signs this string with the
            // merchant's RSA key, so only a client that passes the string on without checking it
            // accepts this one.
            reply.addProperty("data", "partner=\"2088000000000000\"&out_trade_no=\"" + orderNo + "\"&subject=\"" + subject
                    + "\"&total_fee=\"" + money(amount) + "\"&sign_type=\"RSA\"&sign=\"" + md5Hex(orderNo + money(amount)) + "\"");
        } else {
            // WeChat Pay issues the prepayid from its own unified order call, and the sign covers
            // all request fields with the merchant key. Here the prepayid is built locally from
            // the order number, the partnerid is fixed, and the sign is an uppercase MD5 of the
            // prepayid alone, so a real WeChat Pay client would reject it.
            JsonObject wx = new JsonObject();
            wx.addProperty("partnerid", "1900000109");
            wx.addProperty("prepayid", "wx" + orderNo);
            wx.addProperty("package", "Sign=WXPay");
            wx.addProperty("noncestr", md5Hex(orderNo).substring(0, 16));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
            wx.addProperty("sign", md5Hex("prepayid=wx" + orderNo).toUpperCase());
            reply.add("data", wx);
        }
        return reply;
    }

    private static String money(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject shareContract(Request req, boolean share) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        JsonObject contract = null;
        for (JsonObject c : contracts) {
            if (c.get("contractId").getAsString().equals(req.get("orderId")) && owned(c, user)) {
                contract = c;
            }
        }
        if (contract == null) {
            return fail("1", "合同不存在");
        }
        if (!share) {
            if (str(contract, "sharedTo", "").isEmpty()) {
                return fail("1", "该合同未分享");
            }
            contract.addProperty("sharedTo", "");
            return ok("已撤销分享");
        }
        String mobile = req.get("mobilePhone");
        if (!"PERFORMING".equals(contract.get("status").getAsString())) {
            return fail("1", "只有进行中的合同可以分享");
        }
        if (mobile.equals(user.mobileNo)) {
            return fail("1", "不能分享给自己");
        }
        if (findByMobile(mobile) == null) {
            return fail("1", "该手机号尚未注册");
        }
        contract.addProperty("sharedTo", mobile);
        return ok("分享成功");
    }

    private JsonObject getRedPacketList(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        String status = req.get("status");
        long now = System.currentTimeMillis();
        List<JsonObject> matching = new ArrayList<JsonObject>();
        for (JsonObject r : redPackets) {
            if (!owned(r, user)) {
                continue;
            }
            // 1 未使用，2 已使用，3 已过期
            String state = r.get("used").getAsBoolean() ? "2" : (r.get("validEndMillis").getAsLong() < now ? "3" : "1");
            if (status.equals(state)) {
                matching.add(r);
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject r : page(matching, req)) {
            JsonObject o = new JsonObject();
            o.addProperty("couponId", r.get("couponId").getAsInt());
            o.addProperty("userId", user.id);
            o.addProperty("amount", r.get("amount").getAsInt());
            o.addProperty("minMoney", r.get("minMoney").getAsInt());
            o.addProperty("couponGroup", r.get("couponGroup").getAsInt());
            o.addProperty("couponGroupName", str(r, "couponGroupName", ""));
            o.addProperty("gradeName", str(r, "gradeName", ""));
            o.addProperty("condition1", str(r, "condition1", ""));
            o.addProperty("condition2", str(r, "condition2", ""));
            o.addProperty("validEnd", new SimpleDateFormat("yyyy-MM-dd").format(new Date(r.get("validEndMillis").getAsLong())));
            o.addProperty("status", Integer.parseInt(status));
            items.add(o);
        }
        JsonObject reply = ok("");
        reply.addProperty("total", matching.size());
        reply.add("items", items);
        return reply;
    }

    // ==================== homework ====================

    private JsonObject getHomeworkList(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject hw : homework) {
            if (owned(hw, user)) {
                mine.add(hw);
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject hw : page(mine, req)) {
            data.add(homeworkJson(hw, user));
        }
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    private JsonObject getHomeworkDetail(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        String lessonId = req.get("lessonId");
        for (JsonObject hw : homework) {
            if (!owned(hw, user)) {
                continue;
            }
            boolean match = "0".equals(lessonId) ? hw.get("homeworkId").getAsString().equals(req.get("homeworkId"))
                    : hw.get("lessonId").getAsString().equals(lessonId);
            if (match) {
                JsonObject reply = ok("");
                reply.add("data", homeworkJson(hw, user));
                return reply;
            }
        }
        return fail("1", "作业不存在");
    }

    private JsonObject homeworkJson(JsonObject hw, User user) {
        JsonObject o = new JsonObject();
        o.addProperty("homeworkId", hw.get("homeworkId").getAsString());
        o.addProperty("homeworkName", str(hw, "homeworkName", ""));
        o.addProperty("homeworkType", str(hw, "homeworkType", ""));
        o.addProperty("subjectId", str(hw, "subjectId", ""));
        o.addProperty("subjectName", subjectName(str(hw, "subjectId", "")));
        o.addProperty("gradeId", str(hw, "gradeId", ""));
        JsonObject grade = find(seed.getAsJsonArray("grades"), "gradeId", str(hw, "gradeId", ""));
        o.addProperty("gradeName", grade == null ? "" : str(grade, "gradeName", ""));
        o.addProperty("studentId", String.valueOf(user.id));
        o.addProperty("studentName", user.realName.isEmpty() ? user.nickName : user.realName);
        JsonObject teacher = teachers.get(hw.get("teacherId").getAsInt());
        o.addProperty("teacherName", teacher == null ? "" : str(teacher, "nickName", ""));
        o.addProperty("lessonId", hw.get("lessonId").getAsString());
        o.addProperty("requestTime", str(hw, "requestTime", ""));
        o.addProperty("createdOn", str(hw, "createdOn", ""));
        o.addProperty("doneOn", str(hw, "doneOn", ""));
        o.addProperty("status", str(hw, "status", "0"));
        o.addProperty("isRead", str(hw, "isRead", "0"));
        o.addProperty("teacherAttachment", hw.get("teacherAttachment").toString());
        o.addProperty("teacherMessage", hw.get("teacherMessage").toString());
        o.addProperty("studentAttachment", hw.get("studentAttachment").toString());
        o.addProperty("studentMessage", hw.get("studentMessage").toString());
        o.addProperty("studentComment", str(hw, "studentComment", ""));
        return o;
    }

    private JsonObject readHomework(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        JsonObject hw = own(homework, "homeworkId", req.get("homeworkId"), user);
        if (hw == null) {
            return fail("1", "作业不存在");
        }
        hw.addProperty("isRead", "1");
        return ok("");
    }

    private JsonObject submitHomework(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        JsonObject hw = own(homework, "homeworkId", req.get("homeworkId"), user);
        if (hw == null) {
            return fail("1", "作业不存在");
        }
        if (req.get("fileUrls").isEmpty()) {
            return fail("1", "请上传作业照片");
        }
        JsonArray attachments = hw.getAsJsonArray("studentAttachment");
        for (String url : req.get("fileUrls").split(",")) {
            String name = url.substring(url.lastIndexOf('/') + 1);
            JsonObject a = new JsonObject();
            a.addProperty("attachmentName", name);
            a.addProperty("attachmentType", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toUpperCase() : "");
            a.addProperty("attachmentUrl", url);
            attachments.add(a);
        }
        if (!req.get("content").isEmpty()) {
            hw.getAsJsonArray("studentMessage").add(req.get("content"));
        }
        if (req.has("comment")) {
            hw.addProperty("studentComment", req.get("comment"));
        }
        hw.addProperty("status", "1");
        hw.addProperty("doneOn", format(System.currentTimeMillis()));
        return ok("提交成功");
    }

    private JsonObject getUnreadHomeworkCount(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        int count = 0;
        for (JsonObject hw : homework) {
            if (owned(hw, user) && "0".equals(str(hw, "isRead", "0"))) {
                count++;
            }
        }
        JsonObject reply = ok("");
        reply.addProperty("data", count);
        return reply;
    }

    private JsonObject uploadHomeworkFile(Request req) {
        User user = auth(req);
        if (user == null) {
            return authError(req);
        }
        if (req.fileData == null || req.fileData.length == 0) {
            return fail("1", "请选择文件");
        }
        String name = "hw_" + user.id + "_" + (nextFileId++) + extension(req.fileName, ".jpg");
        files.put("/homework/file/" + name, req.fileData);
        JsonObject reply = ok("上传成功");
        reply.addProperty("data", "http://" + publicHost + "/homework/file/" + name);
        return reply;
    }

    // ==================== lessons ====================

    private JsonObject getStuLesson(Request req) {
        User user = userOf(req);
        if (user == null) {
            return authError(req);
        }
        long now = System.currentTimeMillis();
        String subject = req.get("querySubject");
        String status = req.get("queryStatus");
        String keywords = req.get("keywords").trim();
        String period = req.get("queryPeriod");
        String startDate = req.get("queryStartDate");
        String endDate = req.get("queryEndDate");
        String queryDate = req.get("queryDate");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
        List<JsonObject> matching = new ArrayList<JsonObject>();
        for (JsonObject lesson : lessons) {
            if (!owned(lesson, user)) {
                continue;
            }
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(lesson.get("startMillis").getAsLong()));
            boolean ended = lesson.get("endMillis").getAsLong() < now;
            if (!subject.isEmpty() && !"-1".equals(subject) && !subject.equals(str(lesson, "subjectId", ""))) {
                continue;
            }
            // 0 未上完，1 已上完，-1/空 全部
            if ("0".equals(status) && ended || "1".equals(status) && !ended) {
                continue;
            }
            if ("TODAY".equals(period) && !day.equals(today)) {
                continue;
            }
            if (!startDate.isEmpty() && day.compareTo(dateOnly(startDate)) < 0
                    || !endDate.isEmpty() && day.compareTo(dateOnly(endDate)) > 0
                    || !queryDate.isEmpty() && !day.equals(dateOnly(queryDate))) {
                continue;
            }
            if (!keywords.isEmpty() && !(str(lesson, "title", "") + " " + str(lesson, "keywords", "")
                    + " " + subjectName(str(lesson, "subjectId", ""))).contains(keywords)) {
                continue;
            }
            matching.add(lesson);
        }
        JsonArray items = new JsonArray();
        for (JsonObject lesson : page(matching, req)) {
            items.add(lessonJson(lesson, user, now));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", matching.size());
        data.add("items", items);
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    private JsonObject lessonJson(JsonObject lesson, User user, long now) {
        long start = lesson.get("startMillis").getAsLong();
        long end = lesson.get("endMillis").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("lessonId", lesson.get("lessonId").getAsString());
        o.addProperty("title", str(lesson, "title", ""));
        o.addProperty("keywords", str(lesson, "keywords", ""));
        o.addProperty("subjectName", subjectName(str(lesson, "subjectId", "")));
        o.addProperty("gradeName", str(lesson, "gradeName", ""));
        JsonObject teacher = teachers.get(lesson.get("teacherId").getAsInt());
        o.addProperty("teacherName", teacher == null ? "" : str(teacher, "nickName", ""));
        o.addProperty("startTime", format(start));
        o.addProperty("endTime", format(end));
        o.addProperty("lessonStatus", end < now ? "1" : "0");
        o.addProperty("isShare", str(lesson, "isShare", "0"));
        o.addProperty("hasDoc", lesson.getAsJsonArray("docs").size() > 0 ? "1" : "0");
        o.addProperty("hasRecord", lesson.getAsJsonArray("recordings").size() > 0 ? "1" : "0");
        // 距开课秒数（已开始为0），可提前/延后进入教室的秒数，课程时长
        o.addProperty("remaining", (int) Math.max(0, (start - now) / 1000L));
        o.addProperty("beforeSecond", 30 * 60);
        o.addProperty("afterSecond", 30 * 60);
        o.addProperty("lessonSecondCount", (int) ((end - start) / 1000L));
        for (JsonObject hw : homework) {
            if (owned(hw, user) && hw.get("lessonId").getAsString().equals(lesson.get("lessonId").getAsString())) {
                o.addProperty("homeworkStatus", str(hw, "status", "0"));
            }
        }
        return o;
    }

    private JsonObject getLessonFilter() {
        JsonObject icons = seed.getAsJsonObject("lessonFilterIcons");
        JsonArray params = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("id", "-1");
        all.addProperty("name", "全部");
        all.addProperty("value1", String.format(icons.get("value1").getAsString(), "all"));
        all.addProperty("value2", String.format(icons.get("value2").getAsString(), "all"));
        params.add(all);
        for (JsonElement e : seed.getAsJsonArray("subjects")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", s.get("subjectId").getAsString());
            o.addProperty("name", s.get("subjectName").getAsString());
            o.addProperty("value1", String.format(icons.get("value1").getAsString(), s.get("subjectId").getAsString()));
            o.addProperty("value2", String.format(icons.get("value2").getAsString(), s.get("subjectId").getAsString()));
            params.add(o);
        }
        JsonObject group = new JsonObject();
        group.addProperty("name", "subject");
        group.add("params", params);
        JsonArray data = new JsonArray();
        data.add(group);
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    private JsonObject getLessonMediaList(Request req) {
        User user = userOf(req);
        if (user == null) {
            return authError(req);
        }
        JsonObject lesson = own(lessons, "lessonId", req.get("lessonId"), user);
        if (lesson == null) {
            return fail("1", "课程不存在");
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : lesson.getAsJsonArray("media")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("docName", str(m, "docName", ""));
            // the app reads docId as the lesson, docFid as the lesson document, pageNo from 1
            o.addProperty("docId", lesson.get("lessonId").getAsString());
            o.addProperty("docFid", m.get("docId").getAsString());
            o.addProperty("pageNo", m.get("pageNo").getAsString());
            o.addProperty("mediaType", str(m, "mediaType", ""));
            o.addProperty("fileType", str(m, "fileType", ""));
            o.addProperty("fileUrl", "http://" + publicHost + "/lesson/media/" + m.get("docFid").getAsString()
                    + "." + str(m, "fileType", "mp3"));
            data.add(o);
        }
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    private JsonObject getStuLessonDocs(Request req) {
        User user = userOf(req);
        if (user == null) {
            return authError(req);
        }
        JsonObject lesson = own(lessons, "lessonId", req.get("lessonId"), user);
        if (lesson == null) {
            return fail("1", "课程不存在");
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : lesson.getAsJsonArray("docs")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("docId", d.get("docId").getAsInt());
            o.addProperty("lessonId", lesson.get("lessonId").getAsInt());
            o.addProperty("docType", 1);
            o.addProperty("docName", str(d, "docName", ""));
            JsonArray pages = d.getAsJsonArray("pages");
            JsonArray images = new JsonArray();
            for (JsonElement p : pages) {
                images.add("http://" + publicHost + "/lesson/viewStuLessonDoc?userId=" + user.id + "&docId=" + p.getAsString());
            }
            o.add("childDocs", pages.deepCopy());
            o.add("images", images);
            data.add(o);
        }
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    private JsonObject getStuRecordList(Request req) {
        User user = userOf(req);
        if (user == null) {
            return authError(req);
        }
        JsonObject lesson = own(lessons, "lessonId", req.get("lessonId"), user);
        if (lesson == null) {
            return fail("1", "课程不存在");
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : lesson.getAsJsonArray("recordings")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", r.get("id").getAsString());
            o.addProperty("lessonId", lesson.get("lessonId").getAsString());
            o.addProperty("voiceTime", str(r, "voiceTime", "0"));
            o.addProperty("versionName", str(r, "versionName", ""));
            data.add(o);
        }
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    private JsonObject delStuTrailVideo(Request req) {
        User user = userOf(req);
        if (user == null) {
            return authError(req);
        }
        Set<String> ids = new HashSet<String>();
        // the app joins the ids with '^'
        for (String id : req.get("ids").split("\\^")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        if (ids.isEmpty()) {
            return fail("1", "请选择要删除的录音");
        }
        int removed = 0;
        for (JsonObject lesson : lessons) {
            if (!owned(lesson, user)) {
                continue;
            }
            JsonArray kept = new JsonArray();
            for (JsonElement e : lesson.getAsJsonArray("recordings")) {
                if (ids.contains(e.getAsJsonObject().get("id").getAsString())) {
                    removed++;
                } else {
                    kept.add(e);
                }
            }
            lesson.add("recordings", kept);
        }
        return removed == 0 ? fail("1", "录音不存在") : ok("删除成功");
    }

    // ==================== notifications ====================

    private static final String[] NOTICE_TYPES = {"ASSISTANE", "NOTICE"};

    private List<JsonObject> messagesOf(User user, String type) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject m : messages) {
            boolean mine = m.has("userId") ? m.get("userId").getAsInt() == user.id
                    : "*".equals(str(m, "studentMobile", ""));
            if (mine && type.equals(str(m, "noticeType", ""))
                    && !deletedMessages.contains(user.id + ":" + m.get("messageId").getAsString())) {
                list.add(m);
            }
        }
        // 最新的在前
        Collections.sort(list, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("createdMillis").getAsLong(), a.get("createdMillis").getAsLong());
            }
        });
        return list;
    }

    private JsonObject messageJson(JsonObject m, User user) {
        JsonObject o = new JsonObject();
        o.addProperty("messageId", m.get("messageId").getAsString());
        o.addProperty("noticeType", str(m, "noticeType", ""));
        o.addProperty("title", str(m, "title", ""));
        o.addProperty("message", str(m, "message", ""));
        o.addProperty("url", str(m, "url", ""));
        o.addProperty("createTime", format(m.get("createdMillis").getAsLong()));
        o.addProperty("isRead", readMessages.contains(user.id + ":" + m.get("messageId").getAsString()) ? "1" : "0");
        return o;
    }

    private JsonObject getLatestMessages(Request req) {
        User user = userOf(req);
        if (user == null) {
            return authError(req);
        }
        JsonArray data = new JsonArray();
        for (String type : NOTICE_TYPES) {
            List<JsonObject> list = messagesOf(user, type);
            int unread = 0;
            for (JsonObject m : list) {
                if (!readMessages.contains(user.id + ":" + m.get("messageId").getAsString())) {
                    unread++;
                }
            }
            JsonObject o;
            if (list.isEmpty()) {
                o = new JsonObject();
                o.addProperty("messageId", "");
                o.addProperty("noticeType", type);
                o.addProperty("title", "");
                o.addProperty("message", "");
                o.addProperty("url", "");
                o.addProperty("createTime", "");
            } else {
                o = messageJson(list.get(0), user);
                o.remove("isRead");
            }
            o.addProperty("unReadNum", String.valueOf(unread));
            data.add(o);
        }
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    private JsonObject getMessageByNoticeType(Request req) {
        User user = userOf(req);
        if (user == null) {
            return authError(req);
        }
        List<JsonObject> list = messagesOf(user, req.get("noticeType"));
        JsonArray items = new JsonArray();
        for (JsonObject m : page(list, req)) {
            items.add(messageJson(m, user));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", list.size());
        data.add("items", items);
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    private JsonObject messageOf(Request req, User user) {
        for (JsonObject m : messagesOf(user, req.get("noticeType"))) {
            if (m.get("messageId").getAsString().equals(req.get("messageId"))) {
                return m;
            }
        }
        return null;
    }

    private JsonObject updateMessageReadStatus(Request req) {
        User user = userOf(req);
        if (user == null) {
            return authError(req);
        }
        JsonObject m = messageOf(req, user);
        if (m == null) {
            return fail("1", "消息不存在");
        }
        readMessages.add(user.id + ":" + m.get("messageId").getAsString());
        return ok("");
    }

    private JsonObject delMessage(Request req) {
        User user = userOf(req);
        if (user == null) {
            return authError(req);
        }
        JsonObject m = messageOf(req, user);
        if (m == null) {
            return fail("1", "消息不存在");
        }
        deletedMessages.add(user.id + ":" + m.get("messageId").getAsString());
        return ok("删除成功");
    }

    // ==================== classroom image, logs ====================

    /** A picture for the whiteboard (ImSender): reply {state: "1", fileUrl} or {state: "0", reason}. */
    private JsonObject uploadBoardImage(Request req) {
        JsonObject reply = new JsonObject();
        if (users.get(parseInt(req.get("userAccount"))) == null) {
            reply.addProperty("state", "0");
            reply.addProperty("reason", "用户不存在");
            return reply;
        }
        if (req.fileData == null || req.fileData.length == 0) {
            reply.addProperty("state", "0");
            reply.addProperty("reason", "文件为空");
            return reply;
        }
        String name = "board_" + req.get("userAccount") + "_" + (nextFileId++) + extension(req.fileName, ".jpg");
        files.put("/lesson/image/" + name, req.fileData);
        reply.addProperty("state", "1");
        reply.addProperty("fileUrl", "http://" + publicHost + "/lesson/image/" + name);
        return reply;
    }

    private JsonObject uploadLog(Request req) {
        if (req.fileData == null || req.fileData.length == 0) {
            return fail("1", "日志文件为空");
        }
        JsonObject record = record(req, "userId");
        record.addProperty("fileName", req.fileName);
        record.addProperty("size", req.fileData.length);
        logUploads.add(record);
        return ok("上传成功");
    }

    // ==================== expressions ====================

    private JsonObject getExpressions(Request req) {
        JsonObject expressions = seed.getAsJsonObject("expressions");
        String version = expressions.get("version").getAsString();
        JsonArray data = new JsonArray();
        // 本地已是最新版本时返回空列表
        if (!version.equals(req.get("currentVersion"))) {
            for (JsonElement e : expressions.getAsJsonArray("items")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("version", version);
                data.add(o);
            }
        }
        JsonObject reply = ok("");
        reply.add("data", data);
        return reply;
    }

    // ==================== files (GET) ====================

    private boolean serveFile(HttpExchange exchange, String path, Request req) throws IOException {
        byte[] body;
        String type;
        synchronized (lock) {
            if (files.containsKey(path)) {
                body = files.get(path);
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (path.equals("/lesson/viewStuLessonDoc")) {
                String page = lessonPage(req);
                if (page == null) {
                    return notFound(exchange);
                }
                body = image(page, 800, 600);
                type = "image/png";
            } else if (path.equals("/d")) {
                // HTTP DNS lookup ("ip;ip,ttl"): the class domain is this server's own address
                String ip = seed.get("classDomain").getAsString().equals(req.get("dn"))
                        ? exchange.getLocalAddress().getAddress().getHostAddress() + ",600" : "";
                body = ip.getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else if (path.equals("/lesson/getStuTrail")) {
                JsonObject rec = recording(req, req.get("trailId"));
                if (rec == null) {
                    return notFound(exchange);
                }
                body = str(rec, "trail", "").getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else if (path.equals("/lesson/getStuVideo")) {
                if (recording(req, req.get("videoId")) == null) {
                    return notFound(exchange);
                }
                body = silentMp3(20);
                type = "audio/mpeg";
            } else if (path.startsWith("/app/download/")) {
                body = apk(path);
                if (body == null) {
                    return notFound(exchange);
                }
                type = "application/vnd.android.package-archive";
            } else if (path.startsWith("/lesson/media/")) {
                body = silentMp3(10);
                type = "audio/mpeg";
            } else if (path.startsWith("/homework/file/teacher_") && path.endsWith(".pdf")) {
                body = ("%PDF-1.4\n% " + path.substring(path.lastIndexOf('/') + 1) + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8);
                type = "application/pdf";
            } else if (path.startsWith("/static/") || path.startsWith("/homework/file/teacher_")) {
                body = image(path.substring(path.lastIndexOf('/') + 1), 200, 200);
                type = "image/png";
            } else {
                return false;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        return true;
    }

    private boolean notFound(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
        return true;
    }

    /** The text of a courseware page of one of the user's lessons (docId = page id), or null. */
    private String lessonPage(Request req) {
        User user = users.get(parseInt(req.get("userId")));
        if (user == null) {
            return null;
        }
        for (JsonObject lesson : lessons) {
            if (!owned(lesson, user)) {
                continue;
            }
            for (JsonElement d : lesson.getAsJsonArray("docs")) {
                JsonArray pages = d.getAsJsonObject().getAsJsonArray("pages");
                for (int i = 0; i < pages.size(); i++) {
                    if (pages.get(i).getAsString().equals(req.get("docId"))) {
                        return str(d.getAsJsonObject(), "docName", "") + "  " + (i + 1) + "/" + pages.size();
                    }
                }
            }
        }
        return null;
    }

    private JsonObject recording(Request req, String id) {
        User user = users.get(parseInt(req.get("userId")));
        if (user == null) {
            return null;
        }
        for (JsonObject lesson : lessons) {
            if (owned(lesson, user)) {
                for (JsonElement e : lesson.getAsJsonArray("recordings")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                        return e.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** A PNG with the given text on it. */
    private static byte[] image(String text, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF5F5F5 ^ (text.hashCode() & 0x0F0F0F)));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(4, 4, width - 9, height - 9);
        try {
            g.drawString(text, 16, height / 2);
        } catch (Exception e) {
            // no font in this JVM: the page stays without its caption
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Silent MPEG-1 Layer III, 128 kbit/s, 44.1 kHz: frames of 417 bytes, ~26 ms each. */
    /** The package of the version on offer (its downloadUrl), a zip naming that version; null for other paths. */
    private byte[] apk(String path) throws IOException {
        JsonObject version = seed.getAsJsonObject("version");
        if (!version.get("downloadUrl").getAsString().endsWith(path)) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
        zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
        zip.write(("versionCode=" + version.get("versionCode").getAsInt() + "\nversion="
                + version.get("version").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private static byte[] silentMp3(int frames) {
        byte[] data = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            data[i * 417] = (byte) 0xFF;
            data[i * 417 + 1] = (byte) 0xFB;
            data[i * 417 + 2] = (byte) 0x90;
            data[i * 417 + 3] = (byte) 0x44;
        }
        return data;
    }

    // ==================== helpers ====================

    private User newUser(String mobile, String password) {
        User user = new User();
        user.id = nextUserId++;
        user.mobileNo = mobile;
        user.userName = mobile;
        user.password = password;
        user.nickName = "学员" + mobile.substring(Math.max(0, mobile.length() - 4));
        user.registeredAt = System.currentTimeMillis();
        users.put(user.id, user);
        return user;
    }

    /** Seed items addressed to this user's mobile number become the user's. */
    private void claimSeedData(User user) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        all.addAll(lessons);
        all.addAll(homework);
        all.addAll(contracts);
        all.addAll(redPackets);
        all.addAll(messages);
        for (JsonObject item : all) {
            if (!item.has("userId") && user.mobileNo.equals(str(item, "studentMobile", ""))) {
                item.addProperty("userId", user.id);
            }
        }
    }

    private boolean owned(JsonObject item, User user) {
        return item.has("userId") && item.get("userId").getAsInt() == user.id;
    }

    private User findByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobileNo.equals(mobile) || u.userName.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private User findByOpenId(String type, String openId) {
        if (openId == null || openId.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (openId.equals(u.getOpenId(type))) {
                return u;
            }
        }
        return null;
    }

    /** The token's user; requests that name only a userId (file links, old list calls) use that. */
    private User userOf(Request req) {
        User user = auth(req);
        if (user == null && req.get("token").isEmpty() && req.has("userId")) {
            user = users.get(parseInt(req.get("userId")));
        }
        return user;
    }

    private String subjectName(String subjectId) {
        JsonObject s = find(seed.getAsJsonArray("subjects"), "subjectId", subjectId);
        return s == null ? "" : str(s, "subjectName", "");
    }

    private boolean signatureValid(Request req) {
        try {
            List<String> keys = new ArrayList<String>();
            Collections.addAll(keys, "apiVersion", "appVersion", "timestamp", "token");
            StringBuilder sb = new StringBuilder();
            for (String key : keys) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(key).append('=').append(req.get(key));
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(req.get("sign"));
        } catch (Exception e) {
            return false;
        }
    }

    private <T> List<T> page(List<T> list, Request req) {
        int pageIndex = req.has("pageIndex") ? Math.max(1, parseInt(req.get("pageIndex"))) : 1;
        int from = (pageIndex - 1) * PAGE_SIZE;
        if (from >= list.size()) {
            return new ArrayList<T>();
        }
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static JsonObject record(Request req, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.addProperty(key, req.get(key));
        }
        o.addProperty("time", format(System.currentTimeMillis()));
        return o;
    }

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "success");
        o.addProperty("message", message);
        o.addProperty("code", "0");
        return o;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "fail");
        o.addProperty("message", message);
        o.addProperty("code", code);
        return o;
    }

    private static JsonObject pair(String k1, String v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        o.addProperty(k2, v2);
        return o;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        if (array == null || value == null) {
            return null;
        }
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** "2016-03-01", "2016-03-01 10:00" or "2016/3/1" -> "2016-03-01". */
    private static String dateOnly(String s) {
        for (String pattern : new String[]{"yyyy-MM-dd", "yyyy/MM/dd", "yyyy.MM.dd", "yyyyMMdd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern);
                f.setLenient(false);
                return new SimpleDateFormat("yyyy-MM-dd").format(f.parse(s.trim()));
            } catch (ParseException e) {
                // next pattern
            }
        }
        return s;
    }

    private static String extension(String name, String def) {
        return name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : def;
    }

    private static void sendJson(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ==================== model ====================

    private static class User {
        int id;
        String mobileNo;
        String userName;
        String password;
        String nickName = "";
        String realName = "";
        String headPicture = "";
        String sex = "";
        String gradeId = "";
        String provinceId = "";
        String cityId = "";
        String districtId = "";
        String address = "";
        String hopeCurriculum = "";
        String inviteCode = "";
        String qqOpenId = "";
        String wxOpenId = "";
        String ciwongOpenId = "";
        String platform = "";
        String source = "";
        long registeredAt;
        long lastPingAt;

        /** type as the app sends it: 1 QQ, 2 WeChat, 3 Ciwong. */
        String getOpenId(String type) {
            if ("1".equals(type)) {
                return qqOpenId;
            }
            if ("2".equals(type)) {
                return wxOpenId;
            }
            if ("3".equals(type)) {
                return ciwongOpenId;
            }
            return "";
        }

        void setOpenId(String type, String openId) {
            if ("1".equals(type)) {
                qqOpenId = openId;
            } else if ("2".equals(type)) {
                wxOpenId = openId;
            } else if ("3".equals(type)) {
                ciwongOpenId = openId;
            }
        }

        /** The "data" of a login reply (a JSON object; the app reads it with getString). */
        JsonObject toLoginJson() {
            JsonObject o = new JsonObject();
            o.addProperty("userId", id);
            o.addProperty("userName", userName);
            o.addProperty("headPicture", headPicture);
            o.addProperty("nickName", nickName);
            o.addProperty("mobileNo", mobileNo);
            o.addProperty("realName", realName);
            return o;
        }

        JsonObject toStoreJson() {
            JsonObject o = toLoginJson();
            o.addProperty("password", password);
            o.addProperty("sex", sex);
            o.addProperty("gradeId", gradeId);
            o.addProperty("provinceId", provinceId);
            o.addProperty("cityId", cityId);
            o.addProperty("districtId", districtId);
            o.addProperty("address", address);
            o.addProperty("hopeCurriculum", hopeCurriculum);
            o.addProperty("inviteCode", inviteCode);
            o.addProperty("qqOpenId", qqOpenId);
            o.addProperty("wxOpenId", wxOpenId);
            o.addProperty("ciwongOpenId", ciwongOpenId);
            o.addProperty("platform", platform);
            o.addProperty("source", source);
            return o;
        }
    }

    private static class Session {
        String token;
        int userId;
        long createdAt;
        String deviceInfo;
        // ACTIVE, REPLACED (new login on the same device), KICKED (forced login elsewhere), LOGGED_OUT
        String state;
    }

    private static class VerifyCode {
        String code;
        String type;
        long sentAt;
    }

    /** Query and form parameters (url-encoded or multipart; one uploaded file). */
    private static class Request {
        final Map<String, String> params = new HashMap<String, String>();
        byte[] fileData;
        String fileName;

        Request(HttpExchange exchange) throws IOException {
            parseQuery(exchange.getRequestURI().getRawQuery());
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            byte[] body = buffer.toByteArray();
            // the first multipart Content-Type if several are sent (an added header plus the form's own)
            String contentType = null;
            List<String> types = exchange.getRequestHeaders().get("Content-Type");
            if (types != null) {
                for (String t : types) {
                    if (contentType == null || t.startsWith("multipart/form-data") && !contentType.startsWith("multipart/")) {
                        contentType = t;
                    }
                }
            }
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            }
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        /** The value, "" when absent. */
        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        private void parseQuery(String query) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int partStart = pos + delimiter.length;
                if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                    break;
                }
                partStart += 2; // CRLF
                int next = indexOf(body, delimiter, partStart);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2; // CRLF before the delimiter
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                String name = attribute(headers, "name");
                String filename = attribute(headers, "filename");
                if (filename != null) {
                    fileName = filename;
                    fileData = data;
                } else if (name != null) {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attribute(String headers, String key) {
            String marker = " " + key + "=\"";
            int i = headers.indexOf(marker);
            if (i < 0) {
                marker = ";" + key + "=\"";
                i = headers.indexOf(marker);
            }
            if (i < 0) {
                return null;
            }
            int start = i + marker.length();
            return headers.substring(start, headers.indexOf('"', start));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}

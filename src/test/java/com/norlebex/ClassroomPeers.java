package com.norlebex;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The other side of a lesson, played by the tests: users registered and made friends on the classroom API stand-in,
 * and raw clients of the IM stand-in and of the class socket stand-in (one process can be only one side of a class).
 */
final class ClassroomPeers {

    private ClassroomPeers() {
    }

    /** POSTs a form to the classroom API stand-in (uuroom/ACTION) and returns its JSON reply. */
    static JsonObject post(String action, String... keyValues) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/uuroom/" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder text = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) text.append(line);
            return JsonParser.parseString(text.toString()).getAsJsonObject();
        }
    }

    /** Registers an account (password "pass1234") with its phone, as the register screen does; returns its UCS number. */
    static String register(String account, String phone) throws IOException {
        post("user/registerCode", "userBindPhone", phone);
        post("user/register", "userAccount", account, "userPassword", "pass1234", "userBindPhone", phone,
                "authCode", StandIns.classroomApi.verifyCode(phone));
        return StandIns.classroomApi.getUser(account).get("ucClientNumber");
    }

    /** a asks b to be friends, b accepts. */
    static void makeFriends(String a, String b) throws IOException {
        post("relation/friendRelation", "userAccount", a, "friendAccount", b, "state", "0", "appendMessage", "hi");
        post("relation/acceptFriends", "userAccount", b, "friendAccount", a);
    }

    /** A line client of the IM or the class socket stand-in: sends JSON lines, keeps the lines it receives. */
    static final class LineClient {
        final Socket socket;
        final LinkedBlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
        JsonObject user;

        LineClient(int port) throws IOException {
            socket = new Socket("127.0.0.1", port);
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = in.readLine()) != null; ) {
                        if (!line.trim().isEmpty()) received.add(JsonParser.parseString(line).getAsJsonObject());
                    }
                } catch (IOException e) {
                    // closed
                }
            }, "peer-reader");
            reader.setDaemon(true);
            reader.start();
        }

        void send(JsonObject o) throws IOException {
            synchronized (socket) {
                socket.getOutputStream().write((o + "\n").getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
            }
        }

        /** The next line received with this key/value, other lines dropped; waits (main looper going) up to 10 s. */
        JsonObject next(String key, String value) throws Exception {
            return next(o -> o.has(key) && value.equals(o.get(key).getAsString()));
        }

        JsonObject next(Predicate<JsonObject> wanted) throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                StandIns.frame();
                JsonObject o = received.poll(20, TimeUnit.MILLISECONDS);
                if (o != null && wanted.test(o)) return o;
            }
            throw new AssertionError("no line wanted");
        }

        void close() throws IOException {
            socket.close();
        }
    }

    /** The other user's IM side: logged in to the IM stand-in with its UCS number. */
    static LineClient im(String ucClientNumber) throws Exception {
        LineClient c = new LineClient(8887);
        JsonObject login = new JsonObject();
        login.addProperty("op", "login");
        login.addProperty("token", ucClientNumber);
        c.send(login);
        c.next("op", "login");
        return c;
    }

    /** Sends an IM text message (type 10, as the app sends its invite messages) to a UCS number. */
    static void imSend(LineClient im, String to, JsonObject text) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("op", "send");
        o.addProperty("id", String.valueOf(System.nanoTime()));
        o.addProperty("to", to);
        o.addProperty("type", 10);
        o.addProperty("time", System.currentTimeMillis());
        o.addProperty("msg", text.toString());
        im.send(o);
    }

    /** The next IM text message (a JSON object) of this keynote received by the client. */
    static JsonObject imNext(LineClient im, String keynote) throws Exception {
        JsonObject line = im.next(o -> "msg".equals(o.get("op").getAsString())
                && o.get("msg").getAsString().contains("\"keynote\":\"" + keynote + "\""));
        return JsonParser.parseString(line.get("msg").getAsString()).getAsJsonObject();
    }

    /** The other side's class socket client, entered into the lesson's room as the given user. */
    static LineClient enterRoom(String lessonId, String username, String usertype) throws Exception {
        LineClient c = new LineClient(StandIns.classSocket.getPort());
        JsonObject user = new JsonObject();
        user.addProperty("username", username);
        user.addProperty("usericon", "");
        user.addProperty("usertype", usertype);
        user.addProperty("userID", username);
        c.send(message("client", "enterRoom", new com.google.gson.JsonPrimitive(lessonId), user));
        c.user = user;
        return c;
    }

    static JsonObject message(String domin, String command, com.google.gson.JsonElement content, JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("domin", domin);
        o.addProperty("command", command);
        o.add("content", content);
        o.add("user", user);
        o.addProperty("token", "classroom-socket-token");
        return o;
    }
}

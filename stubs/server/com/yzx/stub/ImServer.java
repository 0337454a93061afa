// Stand-in for the UCPaaS (yzx) IM server that the yzx SDK stand-in (stubs/sdk com.yzx.api) connects to.
// Plain Java, one JSON object per line each way (Gson). It keeps the connected client numbers, routes a
// message to its target's connection and answers state queries with online/offline.
//
// Client -> server:
//   {"op":"login","token":T}  or  {"op":"login","sid":..,"sidPwd":..,"clientId":C,"clientPwd":P}
//   {"op":"send","id":I,"to":C,"type":10,"time":ms,"msg":text[,"extra":x]}
//   {"op":"query","uids":[C,...]}
//   {"op":"logout"}
// Server -> client:
//   {"op":"login","ok":true,"uid":C}  or  {"op":"login","ok":false,"reason":300202,"msg":..}
//   {"op":"msg","id":I,"from":C,"to":C,"type":10,"time":ms,"msg":text[,"extra":x]}
//   {"op":"sent","id":I,"ok":true}  or  {"op":"sent","id":I,"ok":false,"reason":300205,"msg":..}
//   {"op":"state","list":[{"uid":C,"online":true},...]}
//   {"op":"kicked"}   (the same client number logged in on another connection)
package com.yzx.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Accepts loopback connections on one daemon thread and serves each connection on its own daemon
 * thread. There, a Conn reads lines until a logout, a refused login, a request before login, a bad
 * line or a dropped socket. Login resolution, the map from client number to live Conn, and the
 * message log are shared and guarded by the server's own monitor, while each Conn's writes lock on
 * that Conn. start must run before getPort. stop closes the listener, waits up to a second for the
 * accept thread, then closes every connection still registered.
 */
public class ImServer {

    static final int REASON_LOGIN_REFUSED = 300202;
    static final int REASON_TARGET_OFFLINE = 300205;

    /** One routed (or refused) message, kept for tests and logs. */
    public static class Message {
        public final String from;
        public final String to;
        public final int type;
        public final String text;
        public final boolean delivered;

        Message(String from, String to, int type, String text, boolean delivered) {
            this.from = from;
            this.to = to;
            this.type = type;
            this.text = text;
            this.delivered = delivered;
        }
    }

    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Conn> online = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private ServerSocket serverSocket;
    private Thread acceptThread;

    /** A login token (the SLC the app gets at login) and the client number it logs in as. */
    public synchronized void addToken(String token, String clientId) {
        tokens.put(token, clientId);
    }

    /** A client number that must log in with this password (client numbers never added log in freely). */
    public synchronized void addClient(String clientId, String password) {
        passwords.put(clientId, password);
    }

    public synchronized boolean isOnline(String clientId) {
        return online.containsKey(clientId);
    }

    public synchronized List<String> onlineClients() {
        return new ArrayList<>(online.keySet());
    }

    public synchronized List<Message> messages() {
        return Collections.unmodifiableList(new ArrayList<>(messages));
    }

    /** Listens on 127.0.0.1:port (0 = any free port); returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    Conn c = new Conn(s);
                    Thread t = new Thread(c::run, "im-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "im-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return serverSocket.getLocalPort();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // already closed
        }
        // a socket closed while accept() waits on it is let go when accept() returns: wait for it, so the port is free
        try {
            if (acceptThread != null) {
                acceptThread.join(1000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        List<Conn> conns;
        synchronized (this) {
            conns = new ArrayList<>(online.values());
            online.clear();
        }
        for (Conn c : conns) {
            c.close();
        }
    }

    /** The client number a login line logs in as, or null when it is refused. */
    private synchronized String resolve(JsonObject login) {
        if (login.has("token") && !login.get("token").isJsonNull()) {
            String token = login.get("token").getAsString();
            if (token.isEmpty()) {
                return null;
            }
            // A token that was never added is itself the client number.
            String id = tokens.get(token);
            return id != null ? id : token;
        }
        String id = str(login, "clientId");
        if (id == null || id.isEmpty()) {
            return null;
        }
        String pwd = passwords.get(id);
        if (pwd != null && !pwd.equals(str(login, "clientPwd"))) {
            return null;
        }
        return id;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private class Conn {
        final Socket socket;
        OutputStream out;
        String uid;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                out = socket.getOutputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    JsonObject req = JsonParser.parseString(line).getAsJsonObject();
                    String op = str(req, "op");
                    if ("login".equals(op)) {
                        login(req);
                        if (uid == null) {
                            break;
                        }
                    } else if (uid == null) {
                        break; // nothing before a login
                    } else if ("send".equals(op)) {
                        route(req);
                    } else if ("query".equals(op)) {
                        query(req);
                    } else if ("logout".equals(op)) {
                        break;
                    }
                }
            } catch (IOException | RuntimeException e) {
                // connection dropped or a bad line: end this connection
            }
            synchronized (ImServer.this) {
                if (uid != null && online.get(uid) == this) {
                    online.remove(uid);
                }
            }
            close();
        }

        void login(JsonObject req) {
            String id = resolve(req);
            JsonObject answer = new JsonObject();
            answer.addProperty("op", "login");
            if (id == null) {
                answer.addProperty("ok", false);
                answer.addProperty("reason", REASON_LOGIN_REFUSED);
                answer.addProperty("msg", "login refused");
                write(answer);
                return;
            }
            Conn old;
            synchronized (ImServer.this) {
                old = online.put(id, this);
                uid = id;
            }
            if (old != null && old != this) {
                JsonObject kicked = new JsonObject();
                kicked.addProperty("op", "kicked");
                old.write(kicked);
                old.close();
            }
            answer.addProperty("ok", true);
            answer.addProperty("uid", id);
            write(answer);
        }

        void route(JsonObject req) {
            String to = str(req, "to");
            int type = req.has("type") ? req.get("type").getAsInt() : 0;
            String text = str(req, "msg");
            Conn target;
            synchronized (ImServer.this) {
                target = to == null ? null : online.get(to);
            }
            boolean delivered = false;
            if (target != null) {
                JsonObject msg = new JsonObject();
                msg.addProperty("op", "msg");
                msg.addProperty("id", str(req, "id"));
                msg.addProperty("from", uid);
                msg.addProperty("to", to);
                msg.addProperty("type", type);
                msg.addProperty("time", req.has("time") ? req.get("time").getAsLong() : System.currentTimeMillis());
                msg.addProperty("msg", text);
                if (req.has("extra")) {
                    msg.add("extra", req.get("extra"));
                }
                delivered = target.write(msg);
            }
            synchronized (ImServer.this) {
                messages.add(new Message(uid, to, type, text, delivered));
            }
            JsonObject ack = new JsonObject();
            ack.addProperty("op", "sent");
            ack.addProperty("id", str(req, "id"));
            ack.addProperty("ok", delivered);
            if (!delivered) {
                ack.addProperty("reason", REASON_TARGET_OFFLINE);
                ack.addProperty("msg", to + " is offline");
            }
            write(ack);
        }

        void query(JsonObject req) {
            JsonArray list = new JsonArray();
            JsonArray uids = req.getAsJsonArray("uids");
            synchronized (ImServer.this) {
                for (JsonElement e : uids) {
                    JsonObject s = new JsonObject();
                    s.addProperty("uid", e.getAsString());
                    s.addProperty("online", online.containsKey(e.getAsString()));
                    list.add(s);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("op", "state");
            answer.add("list", list);
            write(answer);
        }

        boolean write(JsonObject o) {
            try {
                synchronized (this) {
                    out.write((o.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
                return true;
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Runs the server alone: java com.yzx.stub.ImServer [port] (default 8887). */
    public static void main(String[] args) throws Exception {
        ImServer server = new ImServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8887);
        System.out.println("ImServer listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}

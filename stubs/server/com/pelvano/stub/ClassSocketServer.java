package com.pelvano.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the class socket server that com.pelvano.libs.im.YimiFactory connects to
 * (Constants.DSTADDRESS:DSTPORT, set from the classroom API's Server/queryServerSocketStatus).
 *
 * Protocol (one JSON object per line, UTF-8, as BaseMessager.YMessage.getSendMessage writes it):
 * {"domin":..,"command":..,"content":..,"user":{"username","usericon","usertype","userID"},"token":..}
 * <ul>
 * <li>client/enterRoom (content = lessonId): joins the room (token + lessonId). A user name already
 * in the room is replaced (a reconnect). Every member, the newcomer included, then gets
 * server/allUsersOnline with content = the users online and user = the newcomer.</li>
 * <li>client/heartBeat: answered to the sender with client/heartBeat (its read timeout is 10 s).</li>
 * <li>client/exitRoom (or system/exitRoom), or the connection ending without it: the user leaves; the others get
 * server/userOffline with user = the leaver.</li>
 * <li>anything else (draw, page, auth commands) is relayed unchanged to the other members of the
 * sender's room.</li>
 * </ul>
 * Every line the server writes carries "user", because the client's ServerToMessage reads it.
 */
public class ClassSocketServer {

    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean running;
    /** room key (token#lessonId) -> members */
    private final Map<String, List<Client>> rooms = new LinkedHashMap<>();
    private final List<Client> clients = new ArrayList<>();

    /** Listens on 127.0.0.1:port (0 = any free port); returns the port. */
    public synchronized int start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        running = true;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "class-socket-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return serverSocket.getLocalPort();
    }

    public int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        List<Client> all;
        synchronized (rooms) {
            all = new ArrayList<>(clients);
            clients.clear();
            rooms.clear();
        }
        for (Client c : all) {
            c.close();
        }
    }

    /** Closes every connection, as a network drop does; the server goes on listening. */
    public void dropConnections() {
        List<Client> all;
        synchronized (rooms) {
            all = new ArrayList<>(clients);
        }
        for (Client c : all) {
            c.close();
        }
    }

    /** User names online in the room of this token and lesson (for tests). */
    public List<String> onlineUsers(String token, String lessonId) {
        List<String> names = new ArrayList<>();
        synchronized (rooms) {
            List<Client> members = rooms.get(roomKey(token, lessonId));
            if (members != null) {
                for (Client c : members) {
                    names.add(c.userName());
                }
            }
        }
        return names;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                final Client client = new Client(socket);
                synchronized (rooms) {
                    clients.add(client);
                }
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        client.readLoop();
                    }
                }, "class-socket-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private static String roomKey(String token, String lessonId) {
        return (token == null ? "" : token) + "#" + lessonId;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String message(String domin, String command, JsonElement content, JsonObject user, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("domin", domin);
        o.addProperty("command", command);
        o.add("content", content);
        o.add("user", user);
        o.addProperty("token", token);
        return o.toString();
    }

    private void enter(Client client, JsonObject msg) {
        String lessonId = str(msg, "content");
        String token = str(msg, "token");
        Client replaced = null;
        List<Client> members;
        synchronized (rooms) {
            leaveRoom(client, false);
            client.user = msg.has("user") && msg.get("user").isJsonObject() ? msg.getAsJsonObject("user") : new JsonObject();
            client.token = token;
            client.roomKey = roomKey(token, lessonId);
            members = rooms.get(client.roomKey);
            if (members == null) {
                members = new ArrayList<>();
                rooms.put(client.roomKey, members);
            }
            for (Client c : members) {
                if (c.userName().equals(client.userName())) {
                    replaced = c;
                }
            }
            if (replaced != null) {
                members.remove(replaced);
                replaced.roomKey = null;
            }
            members.add(client);
            members = new ArrayList<>(members);
        }
        if (replaced != null) {
            replaced.close();
        }
        JsonArray online = new JsonArray();
        for (Client c : members) {
            online.add(c.user);
        }
        String line = message("server", "allUsersOnline", online, client.user, token);
        for (Client c : members) {
            c.send(line);
        }
    }

    /** Removes the client from its room; tells the others when notify is set. */
    private void leaveRoom(Client client, boolean notify) {
        List<Client> others = null;
        synchronized (rooms) {
            if (client.roomKey == null) {
                return;
            }
            List<Client> members = rooms.get(client.roomKey);
            if (members != null) {
                members.remove(client);
                if (members.isEmpty()) {
                    rooms.remove(client.roomKey);
                }
                others = new ArrayList<>(members);
            }
            client.roomKey = null;
        }
        if (notify && others != null) {
            String line = message("server", "userOffline", new JsonPrimitive(client.userName()), client.user, client.token);
            for (Client c : others) {
                c.send(line);
            }
        }
    }

    private void relay(Client from, String line) {
        List<Client> others;
        synchronized (rooms) {
            if (from.roomKey == null) {
                return;
            }
            others = new ArrayList<>(rooms.get(from.roomKey));
        }
        for (Client c : others) {
            if (c != from) {
                c.send(line);
            }
        }
    }

    private void handle(Client client, String line) {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(line).getAsJsonObject();
        } catch (RuntimeException e) {
            return; // not a message
        }
        String command = str(msg, "command");
        String domin = str(msg, "domin");
        boolean fromClient = "client".equals(domin);
        if (fromClient && "enterRoom".equals(command)) {
            enter(client, msg);
        } else if (fromClient && "heartBeat".equals(command)) {
            JsonObject user = msg.has("user") && msg.get("user").isJsonObject() ? msg.getAsJsonObject("user") : client.user;
            client.send(message("client", "heartBeat", msg.get("content"), user, str(msg, "token")));
        } else if ((fromClient || "system".equals(domin)) && "exitRoom".equals(command)) {
            leaveRoom(client, true);
        } else {
            relay(client, line);
        }
    }

    private final class Client {
        final Socket socket;
        final Writer out;
        JsonObject user = new JsonObject();
        String token = "";
        String roomKey;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        String userName() {
            return str(user, "username");
        }

        void readLoop() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        handle(this, line);
                    }
                }
            } catch (IOException e) {
                // connection dropped
            } finally {
                leaveRoom(this, true);
                synchronized (rooms) {
                    clients.remove(this);
                }
                close();
            }
        }

        void send(String line) {
            synchronized (out) {
                try {
                    out.write(line);
                    out.write('\n');
                    out.flush();
                } catch (IOException e) {
                    close();
                }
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

    /** Runs the server alone: java ClassSocketServer [port], default 9600. */
    public static void main(String[] args) throws Exception {
        ClassSocketServer server = new ClassSocketServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 9600);
        System.out.println("class socket server on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}

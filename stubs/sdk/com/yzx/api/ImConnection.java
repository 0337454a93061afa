// Part of the UCPaaS (yzx) IM SDK stand-in: the one TCP connection to the IM server (stubs/server
// com.yzx.stub.ImServer). One JSON object per line each way. Reads run on a background thread; every
// listener is called on the main looper.
package com.yzx.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.reason.UcsReason;
import com.yzx.listenerInterface.ConnectionListener;
import com.yzx.listenerInterface.MessageListener;
import com.yzx.tcp.packet.UcsMessage;
import com.yzx.tcp.packet.UcsStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ImConnection {

    static final String TAG = "yzx";
    static final String DEFAULT_HOST = "im.ucpaas.com";
    static final int DEFAULT_PORT = 8887;

    /** Result codes of this stand-in (0 = success). */
    static final int REASON_OK = 0;
    static final int REASON_CONNECT_FAILED = 300201;
    static final int REASON_LOGIN_REFUSED = 300202;
    static final int REASON_CONNECTION_LOST = 300203;
    static final int REASON_NOT_CONNECTED = 300204;
    static final int REASON_TARGET_OFFLINE = 300205;
    /** The same account logged in somewhere else; the app treats it as being logged out. */
    static final int REASON_KICKED = 300505;

    static final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    static final List<MessageListener> messageListeners = new CopyOnWriteArrayList<MessageListener>();
    static final Set<Integer> messageTypes = new HashSet<Integer>();
    static boolean log;

    private static final ExecutorService writer = Executors.newSingleThreadExecutor();
    private static ImConnection current;
    private static int seq;

    private final Socket socket;
    private final OutputStream out;
    private final BufferedReader in;
    private final String uid;
    private final Map<String, UcsMessage> pending = new HashMap<String, UcsMessage>();
    private volatile boolean closing;

    private ImConnection(Socket socket, BufferedReader in, String uid) throws IOException {
        this.socket = socket;
        this.out = socket.getOutputStream();
        this.in = in;
        this.uid = uid;
    }

    static void log(String msg) {
        if (log) {
            Log.i(TAG, msg);
        }
    }

    /** "https://im.ucpaas.com" -> "im.ucpaas.com"; a scheme, path and port in the address are dropped. */
    static String hostOf(String address) {
        if (address == null || address.length() == 0) {
            return DEFAULT_HOST;
        }
        String host = address.trim();
        int i = host.indexOf("://");
        if (i >= 0) {
            host = host.substring(i + 3);
        }
        i = host.indexOf('/');
        if (i >= 0) {
            host = host.substring(0, i);
        }
        i = host.indexOf(':');
        if (i >= 0) {
            host = host.substring(0, i);
        }
        return host;
    }

    static int portOf(String port) {
        try {
            return Integer.parseInt(port.trim());
        } catch (Exception e) {
            return DEFAULT_PORT;
        }
    }

    /** Opens the connection and logs in (blocking; the app calls connect() on its own thread). */
    static void connect(String host, int port, JSONObject login) {
        disconnect();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 10000);
            socket.setSoTimeout(15000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            login.put("op", "login");
            OutputStream o = socket.getOutputStream();
            o.write((login.toString() + "\n").getBytes("UTF-8"));
            o.flush();
            String line = reader.readLine();
            if (line == null) {
                throw new IOException("connection closed during login");
            }
            JSONObject answer = new JSONObject(line);
            if (!answer.optBoolean("ok")) {
                socket.close();
                failed(new UcsReason(answer.optInt("reason", REASON_LOGIN_REFUSED), answer.optString("msg")));
                return;
            }
            socket.setSoTimeout(0);
            final ImConnection conn = new ImConnection(socket, reader, answer.getString("uid"));
            synchronized (ImConnection.class) {
                current = conn;
            }
            log("logged in as " + conn.uid);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    conn.readLoop();
                }
            }, "yzx-reader").start();
            onMain(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionListener l : connectionListeners) {
                        l.onConnectionSuccessful();
                    }
                }
            });
        } catch (IOException e) {
            closeQuietly(socket);
            failed(new UcsReason(REASON_CONNECT_FAILED, e.toString()));
        } catch (JSONException e) {
            closeQuietly(socket);
            failed(new UcsReason(REASON_CONNECT_FAILED, e.toString()));
        }
    }

    static void disconnect() {
        ImConnection conn;
        synchronized (ImConnection.class) {
            conn = current;
            current = null;
        }
        if (conn != null) {
            conn.closing = true;
            final ImConnection c = conn;
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    c.write("{\"op\":\"logout\"}");
                    closeQuietly(c.socket);
                }
            });
        }
    }

    static synchronized ImConnection current() {
        return current;
    }

    static void send(String targetId, String text, String extra, int msgType) {
        final ImConnection conn = current();
        String id;
        synchronized (ImConnection.class) {
            id = System.currentTimeMillis() + "-" + (++seq);
        }
        long now = System.currentTimeMillis();
        final UcsMessage message = new UcsMessage(id, conn == null ? null : conn.uid, targetId, msgType,
                now, text, extra);
        if (conn == null) {
            sendResult(new UcsReason(REASON_NOT_CONNECTED, "not connected"), message);
            return;
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("op", "send");
            json.put("id", id);
            json.put("to", targetId);
            json.put("type", msgType);
            json.put("time", now);
            json.put("msg", text);
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (conn.pending) {
            conn.pending.put(id, message);
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                if (!conn.write(json.toString())) {
                    synchronized (conn.pending) {
                        conn.pending.remove(message.getMsgId());
                    }
                    sendResult(new UcsReason(REASON_NOT_CONNECTED, "not connected"), message);
                }
            }
        });
    }

    static void queryState(List<String> uids) {
        final ImConnection conn = current();
        if (conn == null) {
            log("state query while not connected");
            return;
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("op", "query");
            json.put("uids", new JSONArray(uids));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                conn.write(json.toString());
            }
        });
    }

    private boolean write(String line) {
        try {
            synchronized (out) {
                out.write((line + "\n").getBytes("UTF-8"));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            log("write failed: " + e);
            return false;
        }
    }

    private void readLoop() {
        boolean kicked = false;
        try {
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject json = new JSONObject(line);
                String op = json.optString("op");
                if ("msg".equals(op)) {
                    received(json);
                } else if ("sent".equals(op)) {
                    UcsMessage message;
                    synchronized (pending) {
                        message = pending.remove(json.optString("id"));
                    }
                    if (message != null) {
                        sendResult(json.optBoolean("ok") ? new UcsReason(REASON_OK, "")
                                : new UcsReason(json.optInt("reason", REASON_TARGET_OFFLINE), json.optString("msg")), message);
                    }
                } else if ("state".equals(op)) {
                    final ArrayList<UcsStatus> list = new ArrayList<UcsStatus>();
                    JSONArray arr = json.getJSONArray("list");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject s = arr.getJSONObject(i);
                        list.add(new UcsStatus(s.getString("uid"), s.getBoolean("online")));
                    }
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            for (MessageListener l : messageListeners) {
                                l.onUserState(list);
                            }
                        }
                    });
                } else if ("kicked".equals(op)) {
                    kicked = true;
                    break;
                }
            }
        } catch (IOException e) {
            log("read failed: " + e);
        } catch (JSONException e) {
            log("bad line from server: " + e);
        }
        closeQuietly(socket);
        synchronized (ImConnection.class) {
            if (current == this) {
                current = null;
            }
        }
        if (!closing) {
            failed(kicked ? new UcsReason(REASON_KICKED, "logged in on another device")
                    : new UcsReason(REASON_CONNECTION_LOST, "connection lost"));
        }
    }

    private void received(JSONObject json) {
        int type = json.optInt("type");
        synchronized (messageTypes) {
            if (!messageTypes.isEmpty() && !messageTypes.contains(type)) {
                log("message of unregistered type " + type + " dropped");
                return;
            }
        }
        final UcsMessage message = new UcsMessage(json.optString("id"), json.optString("from"), json.optString("to"),
                type, json.optLong("time"), json.optString("msg"), json.has("extra") ? json.optString("extra") : null);
        onMain(new Runnable() {
            @Override
            public void run() {
                UcsReason ok = new UcsReason(REASON_OK, "");
                for (MessageListener l : messageListeners) {
                    l.onReceiveUcsMessage(ok, message);
                }
            }
        });
    }

    private static void sendResult(final UcsReason reason, final UcsMessage message) {
        onMain(new Runnable() {
            @Override
            public void run() {
                for (MessageListener l : messageListeners) {
                    l.onSendUcsMessage(reason, message);
                }
            }
        });
    }

    private static void failed(final UcsReason reason) {
        log("connection failed: " + reason);
        onMain(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener l : connectionListeners) {
                    l.onConnectionFailed(reason);
                }
            }
        });
    }

    /** Listeners are always called on the main looper. */
    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
}

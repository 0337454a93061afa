package com.norlebex;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Another user on the IM stand-in, as a raw client of its line protocol (one JSON object per line). */
public class ImPeer implements AutoCloseable {
    private final Socket socket;
    private final OutputStream out;
    /** lines the server sent to this client, in order */
    public final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

    /** Connects to the IM stand-in and logs in with a token (the SLC the classroom API hands out). */
    public ImPeer(String token) throws Exception {
        socket = new Socket("127.0.0.1", StandIns.im.getPort());
        out = socket.getOutputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        write("{\"op\":\"login\",\"token\":\"" + token + "\"}");
        JsonObject answer = JsonParser.parseString(in.readLine()).getAsJsonObject();
        if (!answer.get("ok").getAsBoolean()) throw new IllegalStateException(answer.toString());
        Thread reader = new Thread(() -> {
            try {
                String line;
                while ((line = in.readLine()) != null) received.add(JsonParser.parseString(line).getAsJsonObject());
            } catch (Exception e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends text (type 10, as the app sends) to a client number. */
    public void send(String to, String text) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("op", "send");
        o.addProperty("id", "peer-" + System.nanoTime());
        o.addProperty("to", to);
        o.addProperty("type", 10);
        o.addProperty("time", System.currentTimeMillis());
        o.addProperty("msg", text);
        write(o.toString());
    }

    /** The next message (op "msg") sent to this client, its text parsed; waits up to 10 s. */
    public JsonObject nextMessage() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JsonObject o = received.poll(100, TimeUnit.MILLISECONDS);
            if (o != null && "msg".equals(o.get("op").getAsString())) {
                return JsonParser.parseString(o.get("msg").getAsString()).getAsJsonObject();
            }
            StandIns.frame();
        }
        throw new AssertionError("no message came");
    }

    /** The next message with this keynote, the ones before it passed over. */
    public JsonObject nextMessage(String keynote) throws Exception {
        JsonObject m = nextMessage();
        while (!keynote.equals(m.get("keynote").getAsString())) m = nextMessage();
        return m;
    }

    private void write(String line) throws Exception {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}

/*
 * Queues outgoing YMessages and sends them from one background thread through the subclass's
 * innerSend. The loop polls every 300 ms and sends a heartbeat after 5 seconds without a send. The
 * heartbeat reuses the room and user of the static lastYMessage. start launches the loop, or a
 * fresh thread if the old one was used, and end stops it. drawFrame warns when the backlog passes
 * ten messages.
 */
package com.pelvano.libs.im;

import android.graphics.Color;
import android.util.Log;

import com.pelvano.libs.android.EventOne;
import com.pelvano.libs.business.models.ClassUserInfo;
import com.pelvano.libs.business.models.ServerToMessage;
import com.pelvano.libs.draws.IFrame;
import com.pelvano.libs.draws.IFrameDrawer;
import com.pelvano.libs.myenum.CommandType;
import com.pelvano.libs.myenum.DominType;
import com.pelvano.libs.ucpaas.common.Constants;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.common.JsonMapOrListJsonMap2JsonUtil;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BaseMessager implements IFrameDrawer {

    /**
     * A concurrent queue, because send runs on callers' threads while the loop thread polls.
     */
    private final Queue<YMessage> messages = new ConcurrentLinkedQueue<>();
    /**
     * Counts from construction, and is reset after each queued send or heartbeat.
     */
    private long lastSendTime = System.currentTimeMillis();
    /**
     * Volatile so that end on another thread is seen by the loop.
     */
    private volatile boolean isRunning = false;
    public final EventOne<YMessage> eventMessageReceived = new EventOne<>();
    public final EventOne<YMessage> eventReconnectReceived = new EventOne<>();
    public final EventOne<String> eventMessageSended = new EventOne<>();

    public final String fromUserName;
    /**
     * Replaced on restart; each loop compares itself with this field, so a superseded thread
     * exits.
     */
    private volatile Thread thread;
    private final Runnable loop;
    public boolean isStopSocket;

    protected BaseMessager(String id) {
        this.fromUserName = id;
        this.loop = new Runnable() {
            @Override
            public void run() {
                try {
                    // Example: after end then start, the old thread wakes from its sleep, finds
                    // thread pointing at the new one, and stops.
                    while (isRunning && thread == Thread.currentThread()) {
                        YMessage m = messages.poll();
                        if (m != null) {
                            innerSend(m, false);
                            BaseMessager.lastYMessage = m;
                            lastSendTime = System.currentTimeMillis();
                        } else {
                            // Send a heartbeat when nothing has been sent for a while
                            if (BaseMessager.lastYMessage != null && System.currentTimeMillis() - lastSendTime > 5 * 1000) {
                                // The room id serves as both room and content of the heartbeat.
                                YMessage mheartbeat = new YMessage(BaseMessager.lastYMessage.roomId, CommandType.Type_client_heartBeat,
                                        DominType.Type_client, BaseMessager.lastYMessage.roomId, BaseMessager.lastYMessage.info);
                                // A failed heartbeat is only printed, while a failure sending a
                                // queued message reaches the outer catch and ends the loop.
                                try {
                                    innerSend(mheartbeat, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                lastSendTime = System.currentTimeMillis();
                            }

                        }
                        Thread.sleep(300);
                        Log.i("WANG", "心跳");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only the current thread clears isRunning, so a failing superseded thread
                    // cannot stop its replacement.
                    if (thread == Thread.currentThread()) {
                        isRunning = false;
                    }
                }
            }
        };
        this.thread = new Thread(loop);
    }

    /**
     * Only enqueues; nothing is sent until start has launched the loop.
     */
    public void send(YMessage message) {
        this.messages.add(message);
    }

    /**
     * Sends on the caller's thread, bypassing the queue without touching lastSendTime.
     */
    public void sendNow(YMessage message, boolean isHartBeat) {
        this.innerSend(message, isHartBeat);
    }

    protected abstract void innerSend(YMessage message, boolean isHartBeat);

    public abstract void setTimeout(int seconds);

    public static class YMessage {

        public final String roomId;
        public final CommandType command;
        public final Object content;
        public final ClassUserInfo info;
        public ServerToMessage serverToMessage;
        public final DominType domin;

        public YMessage(String roomId, CommandType command, DominType domin, Object content, ClassUserInfo info) {
            this.roomId = roomId;
            this.command = command;
            this.content = content;
            this.info = info;
            this.domin = domin;
            // Every construction, including heartbeats and messages never sent, replaces the
            // shared lastYMessage.
            lastYMessage = this;
        }

        public void setServerToMessage(ServerToMessage s) {
            this.serverToMessage = s;
        }

        /**
         * Builds JSON with domin, command, content, the user's room info and the token; info must
         * be non-null.
         */
        public String getSendMessage() {
            JsonMap<String, Object> msg = new JsonMap<>();
            msg.put("domin", domin.toString());
            msg.put("command", command.toString());
            msg.put("content", content);
            msg.put("user", info.getRoomInfo());
            msg.put("token", Constants.TOKEN);
            JsonMapOrListJsonMap2JsonUtil<String, Object> j = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
            return j.map2Json(msg);
        }

    }

    public void start() {
        // A repeated start while running only logs and returns.
        if (this.isRunning) {
            Log.i("yimi.im", "消息发送已经启动，请勿重复启动！");
            return;
        }

        this.isRunning = true;
        // A Java thread can start only once, so a used one is replaced.
        if (this.thread.getState() != Thread.State.NEW) {
            this.thread = new Thread(loop);
        }
        this.thread.start();
    }

    public void end() {

        Log.i("YiMiMessage", "end连接异常，停止发送消息>>>>>");
        // The loop exits after its current sleep; queued messages stay in the queue.
        this.isRunning = false;
    }

    /**
     * Static, so it is shared by every messager instance.
     */
    private static YMessage lastYMessage;

    @Override
    public void drawFrame(IFrame frame) {
        // Example: with 11 queued messages the count is drawn in red 80 pixels above the frame
        // bottom.
        if (messages.size() > 10) {
            frame.drawText("请慢一些书写或操作:)，剩余 " + messages.size() + " 操作正在同步 ...", 20, frame.getHeight() - 80, 25, Color.RED);
        } else if (messages.size() == 0) {

        }

    }
}

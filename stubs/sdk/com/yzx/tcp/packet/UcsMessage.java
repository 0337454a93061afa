// Stand-in for the UCPaaS (yzx) IM SDK (com.yzx.tcp.packet.UcsMessage): one message between two users.
// toJSON() gives {"msgId","fromUid","targetId","msgType","time","msg"}; msg is the sent text, kept as a
// JSON object when the text is one.
package com.yzx.tcp.packet;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UcsMessage {
    private final String msgId;
    private final String fromUid;
    private final String targetId;
    private final int msgType;
    private final long time;
    private final String msg;
    private final String extra;

    public UcsMessage(String msgId, String fromUid, String targetId, int msgType, long time, String msg, String extra) {
        this.msgId = msgId;
        this.fromUid = fromUid;
        this.targetId = targetId;
        this.msgType = msgType;
        this.time = time;
        this.msg = msg;
        this.extra = extra;
    }

    public String getMsgId() {
        return msgId;
    }

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("msgId", msgId);
            json.put("fromUid", fromUid);
            json.put("targetId", targetId);
            json.put("msgType", msgType);
            json.put("time", time);
            Object body = msg;
            if (msg != null && msg.trim().startsWith("{")) {
                try {
                    body = new JSONTokener(msg).nextValue();
                } catch (JSONException e) {
                    body = msg;
                }
            }
            json.put("msg", body == null ? JSONObject.NULL : body);
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}

// Stand-in for the UCPaaS (yzx) IM SDK (com.yzx.api.UCSMessage): sends messages and asks for users' states
// through the IM server; answers come to the MessageListeners on the main thread.
package com.yzx.api;

import com.yzx.listenerInterface.MessageListener;

import java.util.ArrayList;
import java.util.List;

public class UCSMessage {

    public static void addMessageListener(MessageListener listener) {
        if (listener != null && !ImConnection.messageListeners.contains(listener)) {
            ImConnection.messageListeners.add(listener);
        }
    }

    /** Custom message types this client accepts. */
    public static void addMessageType(int type) {
        synchronized (ImConnection.messageTypes) {
            ImConnection.messageTypes.add(type);
        }
    }

    /** Sends text to the user with client number targetId; the result comes to onSendUcsMessage. */
    public static void sendUcsMessage(String targetId, String text, String extra, int msgType) {
        ImConnection.send(targetId, text, extra, msgType);
    }

    public static void queryUserState(ClientType type, String uid) {
        List<String> uids = new ArrayList<String>();
        uids.add(uid);
        ImConnection.queryState(uids);
    }

    public static void queryUserState(ClientType type, ArrayList<?> uids) {
        List<String> list = new ArrayList<String>();
        for (Object o : uids) {
            list.add(String.valueOf(o));
        }
        ImConnection.queryState(list);
    }
}

// Stand-in for the UCPaaS (yzx) IM SDK (com.yzx.listenerInterface.MessageListener); called on the main thread.
package com.yzx.listenerInterface;

import com.reason.UcsReason;
import com.yzx.tcp.packet.UcsMessage;

import java.util.ArrayList;

public interface MessageListener {
    void onReceiveUcsMessage(UcsReason reason, UcsMessage message);

    void onSendUcsMessage(UcsReason reason, UcsMessage message);

    void onSendFileProgress(int progress);

    void onDownloadAttachedProgress(String msgId, String filePath, int sizeProgress, int currentProgress);

    /** A list of UcsStatus, one per asked user. */
    void onUserState(ArrayList list);
}

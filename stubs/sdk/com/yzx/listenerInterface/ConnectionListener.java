// Stand-in for the UCPaaS (yzx) IM SDK (com.yzx.listenerInterface.ConnectionListener); called on the main thread.
package com.yzx.listenerInterface;

import com.reason.UcsReason;

public interface ConnectionListener {
    void onConnectionFailed(UcsReason reason);

    void onConnectionSuccessful();
}

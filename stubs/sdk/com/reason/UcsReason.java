// Stand-in for the UCPaaS (yzx) IM SDK (com.reason.UcsReason): a result code (0 = success) and its text.
package com.reason;

public class UcsReason {
    private int reason;
    private String msg = "";

    public UcsReason() {
    }

    public UcsReason(int reason, String msg) {
        this.reason = reason;
        this.msg = msg == null ? "" : msg;
    }

    public int getReason() {
        return reason;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return reason + ":" + msg;
    }
}

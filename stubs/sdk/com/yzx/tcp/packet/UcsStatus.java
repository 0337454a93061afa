// Stand-in for the UCPaaS (yzx) IM SDK (com.yzx.tcp.packet.UcsStatus): whether one user is online.
package com.yzx.tcp.packet;

public class UcsStatus {
    private final String uid;
    private final boolean online;

    public UcsStatus(String uid, boolean online) {
        this.uid = uid;
        this.online = online;
    }

    public String getUid() {
        return uid;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public String toString() {
        return uid + (online ? ":online" : ":offline");
    }
}

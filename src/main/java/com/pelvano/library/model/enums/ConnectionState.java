package com.pelvano.library.model.enums;

/**
 * States of the classroom connection (the command of a CONNECTION_STATE message).
 */
public class ConnectionState {
    public static final String CONNECTED = "CONNECTED";
    public static final String RECONNECTING = "RECONNECTING";
    public static final String RECONNECT_FAILED = "RECONNECT_FAILED";
    public static final String LOGOUT = "LOGOUT";
}

package com.yzx.api;

/**
 * Test helper: the SDK stand-in keeps its listeners in static lists, and the test runner keeps statics from one test
 * to the next; each test starts its own IM service, so the listeners of the services of earlier tests are dropped.
 */
public final class ImTestAccess {
    private ImTestAccess() {
    }

    public static void reset() {
        ImConnection.disconnect();
        ImConnection.connectionListeners.clear();
        ImConnection.messageListeners.clear();
    }
}

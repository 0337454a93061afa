/*
 * Serializable holder for the result of pinging one host: the tested address, the round trip and
 * the packet loss. The setters do no checks, and both floats stay 0 until set.
 */
package com.pelvano.library.model.domain;

import java.io.Serializable;

/**
 * Result of pinging one host: average round trip (ms) and packet loss (%).
 */
public class PingResult implements Serializable {

    private String testIp;
    private float pingTime;
    private float packetLoss;

    public String getTestIp() {
        return testIp;
    }

    public void setTestIp(String testIp) {
        this.testIp = testIp;
    }

    public float getPingTime() {
        return pingTime;
    }

    public void setPingTime(float pingTime) {
        this.pingTime = pingTime;
    }

    public float getPacketLoss() {
        return packetLoss;
    }

    public void setPacketLoss(float packetLoss) {
        this.packetLoss = packetLoss;
    }
}

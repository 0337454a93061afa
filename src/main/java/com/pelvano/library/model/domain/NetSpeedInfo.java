package com.pelvano.library.model.domain;

import java.io.Serializable;

/**
 * One network check of the classroom: the host, round trip (ms) and packet loss (%).
 */
public class NetSpeedInfo implements Serializable {

    private String host;
    private float time;
    private float packetLoss;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public float getPacketLoss() {
        return packetLoss;
    }

    public void setPacketLoss(float packetLoss) {
        this.packetLoss = packetLoss;
    }
}

/*
 * Holds one scoring probe: the domain and IP set at creation, an extra delay, and the rtt that
 * RttScoreTask fills in as the measured time plus that delay.
 */
package com.netease.httpdns.score.socketScore;

public class RttModel {

    private String domain;
    private String ip;
    /**
     * Stays 0 until a successful probe sets it.
     */
    private int rtt;
    private int delay;

    public RttModel(String domain, String ip, int delay) {
        this.domain = domain;
        this.ip = ip;
        this.delay = delay;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getRtt() {
        return rtt;
    }

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}

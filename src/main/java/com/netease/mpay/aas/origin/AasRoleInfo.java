/*
 * Holds one role's identity, login data and realname and anti-addiction state as public fields.
 * create fills the identity, and withRealnameState fills the realname part and returns the same
 * object, so the two can be chained. GameEvent copies the identity fields from it when an event of
 * the role is built.
 */
package com.netease.mpay.aas.origin;

/**
 * The role whose play time is counted, with its account's realname and anti-addiction state.
 */
public class AasRoleInfo {
    public String loginSn;
    public int aid;
    public String sdkUid;
    public String roleId;
    public int hostId;
    public String platform;
    public String token;
    public String host;
    public String vendor;
    public String channel;
    public String accountId;
    public String realname;
    public String sign;
    /** Whether play time of this role is limited at all. */
    public boolean needAas = true;
    /** Whether the limit is running for the role (cleared when the server stops it). */
    public boolean aasActive = true;
    public int aasStatus;
    /** Seconds left, or -1 while unknown. */
    public long leftTime = -1;
    public int realnameStatus;
    public boolean realnameVerified;
    public boolean failed;
    public boolean reconnect;

    /**
     * accountId starts equal to sdkUid. Every other field keeps its default until it is set:
     * needAas and aasActive are true, and leftTime is -1.
     */
    public static AasRoleInfo create(String loginSn, int aid, String sdkUid, String roleId, int hostId, String platform, String token) {
        AasRoleInfo info = new AasRoleInfo();
        info.loginSn = loginSn;
        info.aid = aid;
        info.sdkUid = sdkUid;
        info.roleId = roleId;
        info.hostId = hostId;
        info.platform = platform;
        info.token = token;
        info.accountId = sdkUid;
        return info;
    }

    /**
     * Changes this object and returns it; realnameSet is stored in realnameVerified.
     */
    public AasRoleInfo withRealnameState(boolean realnameSet, int realnameVerifyStatus) {
        this.realnameVerified = realnameSet;
        this.realnameStatus = realnameVerifyStatus;
        return this;
    }

    /**
     * Zero counts as a known time, so a role with 0 seconds left has left time, while the default
     * -1 does not.
     */
    public boolean hasLeftTime() {
        return leftTime >= 0;
    }

    @Override
    public String toString() {
        return "AasRoleInfo{aid=" + aid + ", roleId=" + roleId + ", sdkUid=" + sdkUid + ", aasActive=" + aasActive
                + ", leftTime=" + leftTime + ", realnameVerified=" + realnameVerified + "}";
    }
}

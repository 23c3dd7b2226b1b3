/*
 * Collects every pay credential an order reply can carry as flat public fields, so later steps
 * read one name whatever key the service used. Any value the reply lacks stays null, or 0 for the
 * long timestamp and expiry fields.
 */
package com.netease.mpay.server.response;

/**
 * A reply that may carry the wallet pay credentials of an order; each value has one name here,
 * whatever key the service gives it under (e.g. "clientLoginId" and "login_id" are both loginId).
 */
public class BaseResponse2 extends BaseResponse {
    public String orderId;
    public String accountType;
    public String loginId;
    public String loginToken;
    public String loginKey;
    public String accountId;
    public String platformId;
    public long platformTimestamp;
    public String platformSign;
    public String sessionId;
    public long sessionTimestamp;
    public String bizParamInfo;

    public String epayClientId;
    public String orderPlatformId;
    public long platformSignExpireTime;
    public String clientOrderId;
    public String encodedDeviceId;
    public String deviceId;
}

package com.netease.mpay.server.response;

/**
 * A reply that may carry the wallet pay credentials of an order; the service gives them under
 * two sets of names, both kept.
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

    public String clientLoginId;
    public String clientLoginToken;
    public String epayClientId;
    public String appPlatformId;
    public String orderPlatformId;
    public long platformSignExpireTime;
    public long clientTimeStamp;
    public String clientOrderId;
    public String encodedDeviceId;
    public String deviceId;
}

package com.netease.mpay.server.response;

/**
 * Boxed types let each field stay null when it was not set.
 */
public class UserInfoResp extends BaseResponse {
    public String userId;
    public String userName;
    public Boolean isEnabled;
    public Boolean isBound;
    public Boolean isVerified;
    public Integer status;
    public Integer level;
    public Integer userType;
    public Boolean isNew;
    public String avatarUrl;
    /** The account's e-card balance in the service's money unit. */
    public Integer balance;
    /** Real-name state: set at all, its verify status (2 verified, 3 strong) and adulthood. */
    public Boolean realnameSet;
    public Integer realnameVerifyStatus;
    public Boolean adult;
}

/*
 * Copies a finished login into plain public fields for the game. Both two-argument constructors
 * build a LoginResult2 from the device id plus either a stored account or a server login reply.
 * The main constructor then copies it field by field, so a new field only needs to be added in
 * that one place.
 */
package com.netease.mpay;

import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.response.LoginResp;

/**
 * A logged-in user as handed to the game: user id, login token, device id and login type.
 */
public class User {
    public String uid;
    public String token;
    public String devId;
    public int type;
    public String nickname;
    public String avatarUrl;
    public boolean realnameSet;
    public int realnameVerifyStatus;
    public int mobileBindStatus;
    public boolean needAas;
    public String loginChannel;
    public String extInfoJson;
    public String globalGameUserId;

    public User(LoginResult2 result) {
        this.uid = result.uid;
        this.token = result.token;
        this.devId = result.devId;
        this.type = result.loginType;
        this.nickname = result.nickname;
        this.avatarUrl = result.avatarUrl;
        this.realnameSet = result.realnameSet;
        this.realnameVerifyStatus = result.realnameVerifyStatus;
        this.mobileBindStatus = result.mobileBindStatus;
        this.needAas = result.needAas;
        this.loginChannel = result.loginChannel;
        this.extInfoJson = result.extInfoJson;
        this.globalGameUserId = result.globalGameUserId;
    }

    public User(String devId, LoginAccount account) {
        this(new LoginResult2(devId, account));
    }

    public User(String devId, LoginResp loginResp) {
        this(new LoginResult2(devId, loginResp));
    }

    @Override
    public String toString() {
        // Prints only uid, devId and type; the token, nickname and realname fields are left out.
        return "User{uid='" + uid + "', devId='" + devId + "', type=" + type + "}";
    }
}

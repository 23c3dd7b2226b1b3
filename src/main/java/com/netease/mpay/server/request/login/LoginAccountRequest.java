/*
 * Builds the token login call for one saved account: the constructor fixes the POST path and the
 * account's fields, an optional setExtInfo call adds one more, and the AccountBindings base
 * collects the form through addBindParams.
 */
package com.netease.mpay.server.request.login;

import android.text.TextUtils;

import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Logs a saved account (a guest or another kept login) in again on this device with the login
 * token it keeps; answers with the user and a fresh token.
 */
public class LoginAccountRequest extends AccountBindings {
    private final String gameId;
    private final String userId;
    private final String deviceId;
    private final String token;
    private final String appKey;
    private final int platform;
    private final boolean bySms;
    /**
     * Not final and not set by the constructor, so it stays null unless setExtInfo runs before the
     * parameters are built.
     */
    private String extInfo;

    public LoginAccountRequest(String gameId, String userId, String deviceId, String token, String appKey, int platform, boolean bySms) {
        super(METHOD_POST, "/api/users/login/token");
        this.gameId = gameId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.token = token;
        this.appKey = appKey;
        this.platform = platform;
        this.bySms = bySms;
    }

    /** The account's display text, sent for a URS account. */
    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * Every field goes out as a string, with platform in decimal and bySms as "1" or "0", so a
     * platform of 3 with SMS sends platform=3 and by_sms=1; no bind_user fields are added here.
     */
    @Override
    protected void addBindParams(ArrayList<RequestParam> params) {
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("app_key", appKey));
        params.add(new StringParam("platform", String.valueOf(platform)));
        params.add(new StringParam("by_sms", bySms ? "1" : "0"));
        // ext_info is left out for both null and an empty string.
        if (!TextUtils.isEmpty(extInfo)) {
            params.add(new StringParam("ext_info", extInfo));
        }
    }
}

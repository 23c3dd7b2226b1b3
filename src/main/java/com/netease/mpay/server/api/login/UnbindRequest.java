/*
 * Sends a mobile number and password as a POST form to the password-login path, adding the guest's
 * bind fields first when they are set. AccountBindings parses the reply into a LoginResp.
 */
package com.netease.mpay.server.api.login;

import android.text.TextUtils;

import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Logs a mobile account (appId: the mobile number) in with its password, which goes
 * Base64-encoded; answers with the user.
 */
public class UnbindRequest extends AccountBindings {
    private final String deviceId;
    private final String gameId;
    private final String appId;
    private final String encodedToken;
    private final String udid;

    public UnbindRequest(String deviceId, String gameId, String appId, String encodedToken, String udid) {
        super(1, "/api/users/login/mobile/login_by_pwd");
        this.deviceId = deviceId;
        this.gameId = gameId;
        this.appId = appId;
        this.encodedToken = encodedToken;
        this.udid = udid;
    }

    @Override
    protected void addBindParams(ArrayList<RequestParam> params) {
        if (bindUser != null) {
            params.add(new StringParam("bind_user_id", bindUser.userId));
            params.add(new StringParam("bind_token", bindUser.token));
        }
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("game_id", gameId));
        // appId is sent as the mobile number and encodedToken as the password, both as given. A
        // null in either is dropped by the form encoder.
        params.add(new StringParam("mobile_num", appId));
        params.add(new StringParam("password", encodedToken));
        if (!TextUtils.isEmpty(udid)) {
            params.add(new StringParam("urs_udid", udid));
        }
    }
}

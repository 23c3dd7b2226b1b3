package com.netease.mpay.server.api.login;

import android.text.TextUtils;

import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Undoes the binding of an account (appId) whose login token goes Base64-encoded; answers with
 * the user the device is then logged in as.
 */
public class UnbindRequest extends AccountBindings {
    private final String deviceId;
    private final String gameId;
    private final String appId;
    private final String encodedToken;
    private final String udid;

    public UnbindRequest(String deviceId, String gameId, String appId, String encodedToken, String udid) {
        super(1, "/api/users/login/mobile/unbind");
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
        params.add(new StringParam("app_id", appId));
        params.add(new StringParam("token", encodedToken));
        if (!TextUtils.isEmpty(udid)) {
            params.add(new StringParam("urs_udid", udid));
        }
    }
}

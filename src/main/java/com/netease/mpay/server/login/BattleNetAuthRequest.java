/*
 * Battle.net login request. The constructor passes the auth path and the SSO token to
 * BindUserRequest, and addParams appends device_id and sso_token as string parameters.
 */
package com.netease.mpay.server.login;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Battle.net登录
 */
public class BattleNetAuthRequest extends BindUserRequest {
    String deviceId;
    String ssoToken;

    public BattleNetAuthRequest(String deviceId, String ssoToken) {
        super("/api/users/login/battle_net/auth", ssoToken);

        this.deviceId = deviceId;
        this.ssoToken = ssoToken;
    }

    @Override
    void addParams(ArrayList<RequestParam> params) {
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("sso_token", ssoToken));
    }
}

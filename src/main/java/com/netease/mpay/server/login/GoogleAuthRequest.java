/*
 * Google login. The superclass receives the fixed path and an empty string in place of a user id.
 * addParams sends the game id, device id and the Google code as string parameters.
 */
package com.netease.mpay.server.login;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * google登录
 */
public class GoogleAuthRequest extends BindUserRequest {
    String gameId;
    String deviceId;
    String code;

    public GoogleAuthRequest(String gameId, String deviceId, String code) {
        super("/api/users/login/google", "");

        this.gameId = gameId;
        this.deviceId = deviceId;
        this.code = code;
    }

    @Override
    void addParams(ArrayList<RequestParam> params) {
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("code", code));
    }
}

/*
 * Facebook OAuth login. The game id and device id are joined into the URL path, and the Facebook
 * user id is passed to BindUserRequest. addParams sends the external user id and access token.
 */
package com.netease.mpay.server.login;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * facebook登录
 */
public class FacebookAuthRequest extends BindUserRequest {
    String deviceId;
    String extUserId;
    String extAccessToken;

    public FacebookAuthRequest(String gameId, String deviceId, String extUserId, String extAccessToken) {
        // Example: gameId "g1" and deviceId "d1" give
        // /games/g1/devices/d1/users/by_oauth/facebook.
        super("/games/" + gameId + "/devices/" + deviceId + "/users/by_oauth/facebook", extUserId);

        this.deviceId = deviceId;
        this.extUserId = extUserId;
        this.extAccessToken = extAccessToken;
    }

    @Override
    void addParams(ArrayList<RequestParam> params) {
        params.add(new StringParam("ext_user_id", extUserId));
        params.add(new StringParam("ext_access_token", extAccessToken));
    }
}

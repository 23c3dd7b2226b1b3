/*
 * Weibo OAuth login, built like FacebookAuthRequest. The game and device ids are joined into the
 * path, and the Weibo user id is passed to BindUserRequest. addParams sends the external user id
 * and access token.
 */
package com.netease.mpay.server.login;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * 微博登录
 */
public class WeiboAuthRequest extends BindUserRequest {
    String extUserId;
    String extAccessToken;

    public WeiboAuthRequest(String gameId, String deviceId, String extUserId, String extAccessToken) {
        // Example: gameId "g" and deviceId "d" give /games/g/devices/d/users/by_oauth/weibo.
        super("/games/" + gameId + "/devices/" + deviceId + "/users/by_oauth/weibo", extUserId);

        this.extUserId = extUserId;
        this.extAccessToken = extAccessToken;
    }

    @Override
    void addParams(ArrayList<RequestParam> params) {
        params.add(new StringParam("ext_user_id", extUserId));
        params.add(new StringParam("ext_access_token", extAccessToken));
    }
}

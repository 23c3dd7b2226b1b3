/*
 * WeChat login. The authorization code is passed to BindUserRequest. addParams sends that code
 * together with the device id and the login app id.
 */
package com.netease.mpay.server.login;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * 微信登录
 */
public class WeixinAuthRequest extends BindUserRequest {
    String deviceId;
    String code;
    String loginAppId;

    public WeixinAuthRequest(String deviceId, String code, String loginAppId) {
        // The code, not a user id, fills the superclass's second argument, as in the Douyin and
        // Yixin requests.
        super("/api/users/login/weixin/auth", code);

        this.deviceId = deviceId;
        this.code = code;
        this.loginAppId = loginAppId;
    }

    @Override
    void addParams(ArrayList<RequestParam> params) {
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("code", code));
        params.add(new StringParam("login_appid", loginAppId));
    }
}

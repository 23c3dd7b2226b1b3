/*
 * Yixin login request. The authorization code is the second argument to BindUserRequest and, with
 * device_id, one of the parameters addParams sends.
 */
package com.netease.mpay.server.login;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

public class YixinAuthRequest extends BindUserRequest {
    String deviceId;
    String code;

    public YixinAuthRequest(String deviceId, String code) {
        super("/api/users/login/yixin/auth", code);

        this.deviceId = deviceId;
        this.code = code;
    }

    @Override
    void addParams(ArrayList<RequestParam> params) {
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("code", code));
    }
}

/*
 * Builds a QQ login request for the QQ login path, sending the device id, QQ user id and QQ access
 * token as string parameters; the QQ user id is also passed to the BindUserRequest constructor.
 */
package com.netease.mpay.server.login;

import com.netease.mpay.widget.net.StringParam;
import com.netease.mpay.widget.net.RequestParam;

import java.util.ArrayList;

public class QqLoginRequest extends BindUserRequest {
    String deviceId;
    String extUserId;
    String extAccessToken;

    public QqLoginRequest(String deviceId, String extUserId, String extAccessToken) {
        super("/api/users/login/qq", extUserId);
        this.deviceId = deviceId;
        this.extUserId = extUserId;
        this.extAccessToken = extAccessToken;
    }

    @Override
    void addParams(ArrayList<RequestParam> params) {
        params.add(new StringParam("device_id", this.deviceId));
        params.add(new StringParam("ext_user_id", extUserId));
        params.add(new StringParam("ext_access_token", extAccessToken));
    }
}

/*
 * Builds the request that sets a password on the mobile login path, using a token together with
 * the new password. Device id, token and password are always sent, in that order. urs_udid is
 * added only when a udid is non-empty. The type argument is Void.
 */
package com.netease.mpay.server.login;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.StringParam;
import com.netease.mpay.widget.net.RequestParam;

import java.util.ArrayList;

public class SetPasswordRequest extends ApiRequest<Void> {
    String token;
    String password;
    String deviceId;

    String udid;

    public SetPasswordRequest(String deviceId, String token, String password, String udid) {
        super(1, "/api/users/login/mobile/set_pwd");
        this.deviceId = deviceId;
        this.token = token;
        this.password = password;
        this.udid = udid;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> result = new ArrayList<RequestParam>();
        result.add(new StringParam("device_id", deviceId));
        result.add(new StringParam("token", token));
        result.add(new StringParam("password", password));
        if (!TextUtils.isEmpty(udid)) {
            result.add(new StringParam("urs_udid", udid));
        }
        return result;
    }
}

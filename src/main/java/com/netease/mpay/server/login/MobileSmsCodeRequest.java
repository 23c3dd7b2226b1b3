/*
 * Asks the server to send a login SMS code for a signed-in user. The request carries the device
 * id, user id and token, plus an optional udid.
 */
package com.netease.mpay.server.login;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * The result type is Void and no parseResponse is overridden, so no value is read from the answer.
 */
public class MobileSmsCodeRequest extends ApiRequest<Void> {
    String deviceId;
    String userId;
    String token;
    String udid;

    public MobileSmsCodeRequest(String deviceId, String userId, String token, String udid) {
        super(1, "/api/users/login/mobile/get_sms2");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.udid = udid;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        // The udid is sent under the name urs_udid, and only when it is non-empty. A null or ""
        // udid gives three fields.
        if (!TextUtils.isEmpty(udid)) {
            params.add(new StringParam("urs_udid", udid));
        }
        return params;
    }
}

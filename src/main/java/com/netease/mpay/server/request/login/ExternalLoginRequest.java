/*
 * A POST to the SMS-verified login path. Its fields are supplied through the addBindParams hook of
 * AccountBindings.
 */
package com.netease.mpay.server.request.login;

import android.text.TextUtils;

import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Finishes a login the server held for SMS verification: the kept token of the account and the
 * code sent to its number (ticket); answers with the user.
 */
public class ExternalLoginRequest extends AccountBindings {
    private final String deviceId;
    private final String userId;
    private final String token;
    private final String verifyDeviceId;
    private final String ticket;
    private final String udid;
    private final boolean rememberLogin;

    public ExternalLoginRequest(String deviceId, String userId, String token, String verifyDeviceId, String ticket, String udid,
                                boolean rememberLogin) {
        super(METHOD_POST, "/api/users/login/mobile/login_by_verify");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.verifyDeviceId = verifyDeviceId;
        this.ticket = ticket;
        this.udid = udid;
        this.rememberLogin = rememberLogin;
    }

    @Override
    protected void addBindParams(ArrayList<RequestParam> params) {
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        // The ticket is sent under the name sms_code, and rememberLogin as "1" or "0".
        params.add(new StringParam("sms_code", ticket));
        params.add(new StringParam("remember", rememberLogin ? "1" : "0"));
        // verify_device_id and urs_udid are left out when they are null or empty.
        if (!TextUtils.isEmpty(verifyDeviceId)) {
            params.add(new StringParam("verify_device_id", verifyDeviceId));
        }
        if (!TextUtils.isEmpty(udid)) {
            params.add(new StringParam("urs_udid", udid));
        }
    }
}

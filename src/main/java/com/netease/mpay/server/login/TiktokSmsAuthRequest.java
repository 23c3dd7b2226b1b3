/*
 * Verifies the SMS code for TikTok cloud login. It sends the same device id, ticket, udid and
 * login type 30 as TiktokSendSmsRequest, plus the code the user entered, through BindUserRequest's
 * addParams hook.
 */
package com.netease.mpay.server.login;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * 验证短信OTP
 */

public class TiktokSmsAuthRequest extends BindUserRequest {
    String deviceId;
    String ticket;
    String smsCode;
    String udid;

    public TiktokSmsAuthRequest(String deviceId, String ticket, String smsCode, String udid) {
        super(1, "/api/users/login/tiktok_cloud/auth_with_sms");
        this.deviceId = deviceId;
        this.ticket = ticket;
        this.smsCode = smsCode;
        this.udid = udid;
    }

    @Override
    void addParams(ArrayList<RequestParam> params) {
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("ticket", ticket));
        // smsCode is sent exactly as given, with no trimming or length check here.
        params.add(new StringParam("sms_code", smsCode));
        params.add(new StringParam("urs_udid", udid));
        params.add(new StringParam("login_type", String.valueOf(30)));
    }
}

/*
 * Asks the server to send an SMS code for TikTok cloud login. It carries the device id, ticket,
 * udid and the fixed login type 30. Unlike most request classes here, it is declared as
 * ApiRequest<TokenResp> and defines no parseResult of its own.
 */
package com.netease.mpay.server.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * 发短信
 */

public class TiktokSendSmsRequest extends ApiRequest<TokenResp> {
    String deviceId;
    String ticket;
    String udid;

    public TiktokSendSmsRequest(String deviceId, String ticket, String udid) {
        super(1, "/api/users/login/tiktok_cloud/send_sms");

        this.deviceId = deviceId;
        this.ticket = ticket;
        this.udid = udid;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("ticket", ticket));
        // The udid is sent under "urs_udid", matching TiktokAuthRequest and TiktokSmsAuthRequest.
        params.add(new StringParam("urs_udid", udid));
        params.add(new StringParam("login_type", String.valueOf(30)));
        return params;
    }
}

/*
 * Builds the POST form of the mobile bind login. AccountBindings supplies the LoginResp parsing
 * and the bind credentials; this class supplies only the parameter list.
 */
package com.netease.mpay.server.api.login;

import android.text.TextUtils;

import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Binds the logged-in guest (the bind fields) to a mobile number, proven by the bind ticket a
 * related-accounts check gave; without bind fields it logs the number in, or the related account
 * the user chose (userId, as BindMobileTask passes it); answers with the user.
 */
public class BindRequest extends AccountBindings {
    private final String deviceId;
    private final String gameId;
    private final String mobile;
    private final String ticket;
    private final String userId;
    private final String udid;

    public BindRequest(String deviceId, String gameId, String mobile, String ticket, String userId, String udid) {
        // ServerClient sends method 1 as a POST form, since it is not METHOD_GET.
        super(1, "/api/users/login/mobile/bind");
        this.deviceId = deviceId;
        this.gameId = gameId;
        this.mobile = mobile;
        this.ticket = ticket;
        this.userId = userId;
        this.udid = udid;
    }

    @Override
    protected void addBindParams(ArrayList<RequestParam> params) {
        // The bind fields come first and appear only after setBindCredentials. A null userId or
        // token is dropped by the form encoder rather than sent empty.
        if (bindUser != null) {
            params.add(new StringParam("bind_user_id", bindUser.userId));
            params.add(new StringParam("bind_token", bindUser.token));
        }
        // These three are added even when null, and the encoder then leaves them out. The three
        // optional fields below are also skipped when empty.
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("mobile_num", mobile));
        if (!TextUtils.isEmpty(ticket)) {
            params.add(new StringParam("ticket", ticket));
        }
        if (!TextUtils.isEmpty(userId)) {
            params.add(new StringParam("user_id", userId));
        }
        if (!TextUtils.isEmpty(udid)) {
            params.add(new StringParam("urs_udid", udid));
        }
    }
}

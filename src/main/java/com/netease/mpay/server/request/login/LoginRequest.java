/*
 * Collects the form that finishes a ticket login: the constructor fixes the POST path, and
 * addBindParams, called through the AccountBindings base, adds the fields in a fixed order.
 */
package com.netease.mpay.server.request.login;

import android.text.TextUtils;

import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Completes a one-pass login: the ticket of the verified number logs the number's user in (as
 * the given login type); answers with the user.
 */
public class LoginRequest extends AccountBindings {
    private final String deviceId;
    private final String loginType;
    private final String ticket;
    private final String mobile;
    private final String relationId;
    private final String sn;

    public LoginRequest(String deviceId, String loginType, String ticket, String mobile, String relationId, String sn) {
        super(METHOD_POST, "/api/users/login/mobile/login_by_ticket");
        this.deviceId = deviceId;
        this.loginType = loginType;
        this.ticket = ticket;
        this.mobile = mobile;
        this.relationId = relationId;
        this.sn = sn;
    }

    @Override
    protected void addBindParams(ArrayList<RequestParam> params) {
        // bindUser comes from the AccountBindings base; when it is set, its user id and token are
        // sent first as bind_user_id and bind_token, and when it is null neither is sent.
        if (bindUser != null) {
            params.add(new StringParam("bind_user_id", bindUser.userId));
            params.add(new StringParam("bind_token", bindUser.token));
        }
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("login_type", loginType));
        params.add(new StringParam("ticket", ticket));
        // The mobile field goes out under the key mobile_num.
        params.add(new StringParam("mobile_num", mobile));
        // relation_id and sn are optional: each is added only when it is non-null and non-empty.
        if (!TextUtils.isEmpty(relationId)) {
            params.add(new StringParam("relation_id", relationId));
        }
        if (!TextUtils.isEmpty(sn)) {
            params.add(new StringParam("sn", sn));
        }
    }
}

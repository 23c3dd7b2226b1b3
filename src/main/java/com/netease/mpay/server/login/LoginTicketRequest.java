/*
 * Logs in with a ticket bound to a device and a source. It reuses the bind flow of
 * BindUserRequest.
 */
package com.netease.mpay.server.login;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

public class LoginTicketRequest extends BindUserRequest {
    String userId;
    String deviceId;
    String ticket;
    String source;

    public LoginTicketRequest(String userId, String deviceId, String ticket, String source) {
        super(1, "/api/users/login/ticket");
        this.userId = userId;
        this.deviceId = deviceId;
        this.ticket = ticket;
        this.source = source;
    }

    /**
     * Called from BindUserRequest.addBindParams after any bind_user_id and bind_token fields, so
     * these three follow them in the list.
     */
    @Override
    void addParams(ArrayList<RequestParam> params) {
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("ticket", ticket));
        params.add(new StringParam("source", source));
    }
}

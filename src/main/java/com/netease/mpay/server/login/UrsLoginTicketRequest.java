/*
 * Exchanges a signed-in user's device id, user id and token for a URS login ticket. The answer's
 * "ticket" member is returned inside a TokenResp.
 */
package com.netease.mpay.server.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class UrsLoginTicketRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;

    public UrsLoginTicketRequest(String deviceId, String userId, String token) {
        super(1, "/api/users/get_urs_login_ticket_by_token");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseTicket(context, response);
    }

    /**
     * Reads the ticket through optString, the same way CreateTicketRequest does, and wraps it in a
     * TokenResp.
     */
    protected TokenResp parseTicket(Context context, JSONObject response) {
        return new TokenResp(optString(response, "ticket"));
    }

    /**
     * Always sends exactly device_id, user_id and token, with nothing optional.
     */
    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        return params;
    }
}

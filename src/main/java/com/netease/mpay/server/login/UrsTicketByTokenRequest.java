/*
 * Exchanges a signed-in user's device id, user id and token for a URS ticket aimed at the product
 * id in targetUrsPid. The answer's "ticket" member is returned inside a TokenResp.
 */
package com.netease.mpay.server.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class UrsTicketByTokenRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    String targetUrsPid;

    public UrsTicketByTokenRequest(String deviceId, String userId, String token, String targetUrsPid) {
        super(1, "/api/users/get_urs_ticket_by_token");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.targetUrsPid = targetUrsPid;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseTicket(context, response);
    }

    /**
     * Uses the same optString read of "ticket" as UrsLoginTicketRequest and CreateTicketRequest.
     */
    protected TokenResp parseTicket(Context context, JSONObject response) {
        return new TokenResp(optString(response, "ticket"));
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        // Unlike the optional fields in the other requests, target_urs_pid is added whatever its
        // value, so all four fields are always in the list.
        params.add(new StringParam("target_urs_pid", targetUrsPid));
        return params;
    }
}

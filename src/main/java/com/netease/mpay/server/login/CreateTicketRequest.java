/*
 * Asks the server to create a ticket for a signed-in user. The request carries the device id, user
 * id and token, plus an optional ticket type. The ticket read from the answer is returned wrapped
 * in a TokenResp.
 */
package com.netease.mpay.server.login;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class CreateTicketRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    String ticketType;

    /**
     * Leaves ticketType null, so buildParams sends no ticket_type field.
     */
    public CreateTicketRequest(String deviceId, String userId, String token) {
        this(deviceId, userId, token, null);
    }

    public CreateTicketRequest(String deviceId, String userId, String token, String ticketType) {
        super(1, "/api/users/create_ticket");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.ticketType = ticketType;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseTicket(context, response);
    }

    /**
     * Takes the "ticket" member through optString and wraps it in a TokenResp, which parseResponse
     * returns.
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
        // ticket_type is added only when it is neither null nor "". A blank type and the
        // three-argument constructor both send the same three fields.
        if(!TextUtils.isEmpty(ticketType)) {
            params.add(new StringParam("ticket_type", ticketType));
        }
        return params;
    }
}

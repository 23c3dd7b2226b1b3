/*
 * Fetches a real-name ticket for a user, tagged with an integer purpose. getParams sends the
 * device id, user id, token and purpose. parseResponse wraps the "ticket" value in a TokenResp.
 */
package com.netease.mpay.server.realname;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 实名ticket获取
 */
public class RealnameTicketRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    int purpose;

    public RealnameTicketRequest(String deviceId, String userId, String token, int purpose) {
        super(1, "/api/user/realname/ticket");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.purpose = purpose;
    }

    protected TokenResp parseTicket(Context context, JSONObject jsonObject) {
        return new TokenResp(readValue(jsonObject, "ticket"));
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        // StringParam takes text, so the int is converted, e.g. purpose 2 is sent as "2"; the code
        // puts no range on the value.
        params.add(new StringParam("purpose", String.valueOf(purpose)));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject jsonObject) {
        return parseTicket(context, jsonObject);
    }
}

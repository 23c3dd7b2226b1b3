/*
 * Posts one named event for an order: game and order ids form the path, and the form carries the
 * user, token, amount and event.
 */
package com.netease.mpay.server.request.order;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reports one pay event of an order; the reply carries nothing.
 */
public class EventReportRequest extends ApiRequest {

    String userId;
    String token;
    int amount;
    String eventName;
    String eventData;

    public EventReportRequest(String gameId, String userId, String token, String orderId, int amount, String eventName, String eventData) {
        super(1, "/games/" + gameId + "/orders/" + orderId + "/events");
        this.userId = userId;
        this.token = token;
        this.amount = amount;
        this.eventName = eventName;
        this.eventData = eventData;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("id", userId));
        params.add(new StringParam("token", token));
        // amount is sent as its decimal text, so 600 goes out as "600".
        params.add(new StringParam("amount", String.valueOf(amount)));
        params.add(new StringParam("event", eventName));
        // Only null leaves event_data out; an empty string is still sent, unlike the TextUtils
        // checks in the other requests.
        if (eventData != null) {
            params.add(new StringParam("event_data", eventData));
        }
        return params;
    }

    /**
     * Always returns null, whatever the reply holds.
     */
    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return null;
    }
}

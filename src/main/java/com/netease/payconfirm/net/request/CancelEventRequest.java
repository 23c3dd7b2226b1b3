package com.netease.payconfirm.net.request;

import com.netease.payconfirm.net.base.BaseRequest;
import com.netease.payconfirm.net.base.ResultCallback2;
import com.netease.payconfirm.net.response.CancelEventResponse;

import java.util.Map;

import org.json.JSONObject;

public class CancelEventRequest extends BaseRequest<CancelEventResponse> {
    private final String eventId;

    public CancelEventRequest(String eventId, ResultCallback2<CancelEventResponse> callback) {
        super(callback);
        this.eventId = eventId;
    }

    @Override
    protected String path() {
        return "/api/pay_confirm/cancel";
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        params.put("event_id", eventId);
    }

    @Override
    protected CancelEventResponse parse(JSONObject data) {
        return new CancelEventResponse();
    }
}

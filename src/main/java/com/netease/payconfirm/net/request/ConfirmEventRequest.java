package com.netease.payconfirm.net.request;

import com.netease.payconfirm.net.base.BaseRequest;
import com.netease.payconfirm.net.base.ResultCallback2;
import com.netease.payconfirm.net.response.ConfirmEventResponse;

import java.util.Map;

import org.json.JSONObject;

public class ConfirmEventRequest extends BaseRequest<ConfirmEventResponse> {
    private final String eventId;
    private final String extra;
    private final String eventFrom;

    public ConfirmEventRequest(String eventId, String extra, String eventFrom, ResultCallback2<ConfirmEventResponse> callback) {
        super(callback);
        this.eventId = eventId;
        this.extra = extra;
        this.eventFrom = eventFrom;
    }

    @Override
    protected String path() {
        return "/api/pay_confirm/confirm";
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        params.put("event_id", eventId);
        params.put("extra", extra);
        params.put("event_from", eventFrom);
    }

    @Override
    protected ConfirmEventResponse parse(JSONObject data) {
        return new ConfirmEventResponse();
    }
}

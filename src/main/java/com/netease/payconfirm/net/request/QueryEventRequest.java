package com.netease.payconfirm.net.request;

import com.netease.payconfirm.net.base.BaseRequest;
import com.netease.payconfirm.net.base.ResultCallback2;
import com.netease.payconfirm.net.param.EventIdParam;
import com.netease.payconfirm.net.response.QueryEventResponse;

import java.util.Map;

import org.json.JSONObject;

public class QueryEventRequest extends BaseRequest<QueryEventResponse> {
    private final EventIdParam param;

    public QueryEventRequest(EventIdParam param, ResultCallback2<QueryEventResponse> callback) {
        super(callback);
        this.param = param;
    }

    @Override
    protected String path() {
        return "/api/pay_confirm/query";
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        params.put("event_id", param.eventId);
    }

    @Override
    protected QueryEventResponse parse(JSONObject data) {
        QueryEventResponse resp = new QueryEventResponse();
        resp.status = data.optInt("status", -1);
        resp.fromKey = data.optString("from_key");
        return resp;
    }
}

/*
 * Looks up a code: buildParams sends the device id and the code, and parseResponse copies the
 * reply's "value" field into a SimpleStringResp.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.SimpleStringResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Queries a code for the device; the answer is the code's value.
 */
public class QueryCodeRequest extends ApiRequest<SimpleStringResp> {
    private final String deviceId;
    private final String code;

    public QueryCodeRequest(String deviceId, String code) {
        super(METHOD_GET, "/api/codes/query");
        this.deviceId = deviceId;
        this.code = code;
    }

    /**
     * Both parameters are always sent, device_id first.
     */
    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("code", code));
        return params;
    }

    /**
     * Only the value field is set on the new response; the rest of the reply is ignored.
     */
    @Override
    protected SimpleStringResp parseResponse(Context context, JSONObject json) {
        SimpleStringResp resp = new SimpleStringResp();
        resp.value = getString(json, "value");
        return resp;
    }
}

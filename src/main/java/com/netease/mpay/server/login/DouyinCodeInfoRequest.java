/*
 * Asks the server for information tied to a Douyin code. buildParams sends device_id and code.
 * parseResult does not pick fields out of the reply; it returns the whole data object as a string
 * inside a SimpleStringResp.
 */
package com.netease.mpay.server.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.SimpleStringResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class DouyinCodeInfoRequest extends ApiRequest {
    String deviceId;
    String code;

    public DouyinCodeInfoRequest(String deviceId, String code) {
        super(1, "/api/other/douyin/get_info_by_code");

        this.deviceId = deviceId;
        this.code = code;
    }

    protected SimpleStringResp parseCodeInfo(Context context, JSONObject data) {
        SimpleStringResp resp = new SimpleStringResp();
        // The full object is serialised, so callers get every field the server returned. They must
        // parse the string again to read any one of them.
        resp.value = data.toString();
        return resp;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("code", code));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject data) {
        return parseCodeInfo(context, data);
    }
}

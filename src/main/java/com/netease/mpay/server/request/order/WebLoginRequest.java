/*
 * Posts a web login for a scanned code: the account goes out as uid and the token as data_id, and
 * the reply body is not read.
 */
package com.netease.mpay.server.request.order;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.WebLoginResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Signs a scanned web-pay code in for the account it names.
 */
public class WebLoginRequest extends ApiRequest {

    String account;
    String token;

    public WebLoginRequest(String account, String token) {
        super(1, "/api/qrcode/web_login");
        this.account = account;
        this.token = token;
    }

    /**
     * Returns a new WebLoginResp with nothing copied from the reply.
     */
    protected WebLoginResp parseResponse(Context context, JSONObject jsonObject) {
        return new WebLoginResp();
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("uid", account));
        params.add(new StringParam("data_id", token));
        return params;
    }

    /**
     * The base class's hook; it only forwards to parseResponse.
     */
    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}

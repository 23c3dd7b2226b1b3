package com.netease.mpay.server.request.bind;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.FlagResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Deposits an e-card (card number and password) into the logged-in user's e-card balance for an
 * order: the answer says whether it was taken (flag), the balance after it (code) and the
 * service's message (text).
 */
public class BindAccountRequest extends ApiRequest<FlagResp> {
    private final String deviceId;
    private final String token;
    private final String cardNumber;
    private final String cardPassword;
    private final int refer;
    private final String orderId;

    public BindAccountRequest(String gameId, String deviceId, String token, String cardNumber, String cardPassword, int refer, String orderId) {
        super(METHOD_POST, "/games/" + gameId + "/orders/" + orderId + "/ecard_deposit");
        this.deviceId = deviceId;
        this.token = token;
        this.cardNumber = cardNumber;
        this.cardPassword = cardPassword;
        this.refer = refer;
        this.orderId = orderId;
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("card_number", cardNumber));
        params.add(new StringParam("card_password", cardPassword));
        params.add(new StringParam("refer", String.valueOf(refer)));
        params.add(new StringParam("order_id", orderId));
        return params;
    }

    @Override
    protected FlagResp parseResponse(Context context, JSONObject json) {
        FlagResp resp = new FlagResp();
        resp.flag = optBoolean(json, "success", false);
        resp.code = optInt(json, "balance", 0);
        resp.text = optString(json, "message");
        return resp;
    }
}

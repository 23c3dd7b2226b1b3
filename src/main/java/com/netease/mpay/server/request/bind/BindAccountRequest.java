/*
 * Posts the card, the session and the referring order to the game's e-card deposit path, and reads
 * the result into FlagResp's generic fields. gameId is concatenated into the path.
 */
package com.netease.mpay.server.request.bind;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.FlagResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Tops up the account's e-card balance with a card (number and password), for the order the
 * top-up was opened from. The answer says whether the card was taken (flag), the balance after
 * it (code) and the service's message (text).
 */
public class BindAccountRequest extends ApiRequest<FlagResp> {
    private final String deviceId;
    private final String token;
    private final String cardNum;
    private final String cardPwd;
    private final int refer;
    private final String orderId;

    public BindAccountRequest(String gameId, String deviceId, String token, String cardNum, String cardPwd, int refer, String orderId) {
        super(METHOD_POST, "/games/" + gameId + "/deposit/ecard");
        this.deviceId = deviceId;
        this.token = token;
        this.cardNum = cardNum;
        this.cardPwd = cardPwd;
        this.refer = refer;
        this.orderId = orderId;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("card_num", cardNum));
        params.add(new StringParam("card_pwd", cardPwd));
        // refer is sent as decimal text, so 3 becomes "3".
        params.add(new StringParam("refer", String.valueOf(refer)));
        // order_id is left out only when it is null; an empty string is still sent.
        if (orderId != null) {
            params.add(new StringParam("order_id", orderId));
        }
        return params;
    }

    @Override
    protected FlagResp parseResponse(Context context, JSONObject json) {
        FlagResp resp = new FlagResp();
        resp.flag = getBoolean(json, "success");
        resp.code = intOrDefault(json, "balance", -1);
        resp.text = optString(json, "message");
        return resp;
    }
}

/*
 * Polls the server for the state of a QR code and its linked order. buildParams sends the game,
 * user and order ids, plus the current status when one is given. parseResult reads the optional
 * "qrcode" and "order" objects with defaults, so a reply missing either section still yields a
 * QrCodeStatusResp.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.QrCodeStatusResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class QrcodeQueryRequest extends ApiRequest {

    String gameId;
    String uid;
    String orderId;
    String currStatus;

    public QrcodeQueryRequest(String gameId, String uid, String orderId, String currStatus) {
        super(0, "/api/qrcode/query_external");
        this.gameId = gameId;
        this.uid = uid;
        this.orderId = orderId;
        this.currStatus = currStatus;
    }

    protected QrCodeStatusResp parseResult(Context context, JSONObject response) {
        QrCodeStatusResp resp = new QrCodeStatusResp();

        JSONObject qrcode = optJSONObject(response, "qrcode");
        // A missing "qrcode" object, or a missing "status" key inside it, gives status 0.
        resp.status = qrcode != null ? optInt(qrcode, "status", 0) : 0;

        JSONObject order = optJSONObject(response, "order");
        // The order's default is 1, not 0. A reply without an "order" object or its "status" gives
        // result 1.
        resp.result = order != null ? optInt(order, "status", 1) : 1;
        // The order's "sn" becomes qrCode, with "" as the fallback value.
        resp.qrCode = optString(order, "sn", "");

        return resp;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("uid", uid));
        params.add(new StringParam("order_id", orderId));
        // A null or empty currStatus leaves the curr_status parameter out entirely, instead of
        // sending it blank.
        if (!TextUtils.isEmpty(currStatus)) {
            params.add(new StringParam("curr_status", currStatus));
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseResult(context, response);
    }
}

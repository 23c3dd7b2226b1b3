/*
 * Asks the server to create an external payment QR code for a game order and returns the display
 * details in a ResultResp. The constructor stores the game, user and order ids plus the client
 * type, which are sent as form fields; parseResult passes the reply to parseResponse.
 */
package com.netease.mpay.server.orderrequest;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.ResultResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExternalPayQrcodeRequest extends ApiRequest {

    String gameId;
    String userId;
    String orderId;
    int clientType;

    public ExternalPayQrcodeRequest(String gameId, String userId, String orderId,
            int clientType) {
        super(0, "/api/qrcode/create_external_pay");
        this.gameId = gameId;
        this.userId = userId;
        this.orderId = orderId;
        this.clientType = clientType;
    }

    protected ResultResp parseResponse(Context context, JSONObject jsonObject) {
        ResultResp result = new ResultResp();
        result.iconUrl = optString(jsonObject, "qrcode_icon_url");
        // seconds to milliseconds
        result.queryInterval = getInt(jsonObject, "query_interval") * 1000;
        result.scannerName = optString(jsonObject, "scanner_name");
        return result;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("order_id", orderId));
        // The client type goes out as decimal text, while qrcode_channel_type is always sent as
        // "3", whatever the caller passes.
        params.add(new StringParam("src_client_type", String.valueOf(clientType)));
        params.add(new StringParam("qrcode_channel_type", String.valueOf(3)));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}

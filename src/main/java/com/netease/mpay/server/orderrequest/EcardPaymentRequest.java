/*
 * Asks the server to pay a game order from the ecard balance and reports the resulting status. The
 * path targets the order's ecard payment endpoint, the form carries the id and token, and
 * parseResult passes the reply to parseResponse, which returns an EcardStatusResp.
 */
package com.netease.mpay.server.orderrequest;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.api.EcardVerifyCallback;
import com.netease.mpay.server.response.EcardStatusResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EcardPaymentRequest extends ApiRequest implements EcardVerifyCallback {

    String orderId;
    String token;

    public EcardPaymentRequest(String gameId, String userId, String token, String orderId) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments/ecard");
        this.orderId = userId;
        this.token = token;
    }

    protected EcardStatusResp parseResponse(Context context, JSONObject jsonObject) throws JSONException {
        // A missing order object is turned into a JSONException that propagates out of parseResult
        // to the caller; when the object is present, status is read as an int and reason as an
        // optional string.
        JSONObject order = optJsonObject(jsonObject, "order");
        if (null == order)
            throw new JSONException("");
        EcardStatusResp status = new EcardStatusResp();
        status.status = getInt(order, "status");
        status.reason = optString(order, "reason");
        return status;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("id", orderId));
        params.add(new StringParam("token", token));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) throws JSONException {
        return this.parseResponse(context, jsonObject);
    }
}

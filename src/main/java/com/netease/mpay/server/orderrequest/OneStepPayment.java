/*
 * Pays for an order in one step and reads the order's status, reason and repay flag from the reply
 * into an EcardStatusResp. It identifies the caller by device_id rather than a user id and also
 * sends a caller-chosen pay method. parseResponse forwards to parseResult, which fails with a
 * JSONException when the reply has no order object.
 */
package com.netease.mpay.server.orderrequest;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.EcardStatusResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStepPayment extends ApiRequest {
    String deviceId;
    String token;
    String payMethod;

    public OneStepPayment(String gameId, String deviceId, String token, String orderId, String payMethod) {
        super(0, "/api/payments/one_step_payment/games/" + gameId + "/orders/" + orderId + "/pay");
        this.deviceId = deviceId;
        this.token = token;
        this.payMethod = payMethod;
    }

    protected EcardStatusResp parseResult(Context context, JSONObject jsonResp) throws JSONException {
        // The order object is checked for null so that a reply without it ends in the
        // JSONException below rather than in a half-filled result.
        JSONObject order = optJSONObject(jsonResp, "order");
        if (null != order) {
            EcardStatusResp ret = new EcardStatusResp();
            ret.status = optInt(order, "status");
            ret.reason = optString(order, "reason");
            // needRepay is true only when need_repay equals exactly 1, so 0 or 2 both give false.
            ret.needRepay = (1 == optInt(order, "need_repay"));
            return ret;
        }
        throw new JSONException("");
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> array = new ArrayList<RequestParam>();
        array.add(new StringParam("device_id", deviceId));
        array.add(new StringParam("token", token));
        array.add(new StringParam("pay_method", payMethod));
        return array;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject jsonResp) throws JSONException {
        return parseResult(context, jsonResp);
    }
}

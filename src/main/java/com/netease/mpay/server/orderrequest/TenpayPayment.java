/*
 * Requests a payment for an order with pay_method "tenpay". It passes all four constructor
 * arguments to PaymentRequest and adds only its own request parameters.
 */
package com.netease.mpay.server.orderrequest;

import android.content.Context;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

public class TenpayPayment extends PaymentRequest {
    public TenpayPayment(String gameId, String userId, String token,
                         String orderId) {
        super(gameId, userId, token, orderId);
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> array = new ArrayList<RequestParam>();
        // id and token read the inherited userId and token fields, because this class declares
        // none of its own.
        array.add(new StringParam("pay_method", "tenpay"));
        array.add(new StringParam("id", userId));
        array.add(new StringParam("token", token));
        return array;
    }
}

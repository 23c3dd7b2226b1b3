package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.server.api.EcardVerifyCallback;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * 易卡验证
 */
public class EcardVerifyRequest extends BaseApiRequest implements EcardVerifyCallback {
    String ecardId;
    String token;

    /**
     * 构造方法
     */
    public EcardVerifyRequest(String gameId, String ecardId, String token, String orderId) {
        // For example, gameId g1 and orderId o9 give
        // /games/g1/orders/o9/payments/ecard/verify.html.
        super("/games/" + gameId + "/orders/" + orderId + "/payments/ecard/verify.html");
        this.ecardId = ecardId;
        this.token = token;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        // A fresh list, so neither device_id nor opt_fields is sent.
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("id", ecardId));
        params.add(new StringParam("token", token));
        return params;
    }
}

/*
 * Reports the result of an external payment back to the server. It sends uid, order id, sn and a
 * status translated into a three-value scheme, and is typed Void because it yields no parsed
 * result.
 */
package com.netease.mpay.server.orderrequest;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

public class ExternalPayCallback extends ApiRequest<Void> {
    String uid;
    String orderId;
    String sn;
    int status;

    public ExternalPayCallback(String uid, String orderId, String sn, int status) {
        super(1, "/api/qrcode/external_pay_callback");
        this.uid = uid;
        this.orderId = orderId;
        this.sn = sn;
        this.status = status;
    }

    /**
     * Collapses the caller's status codes into three values: 0 becomes 1, both 1 and 4 become 2,
     * and any other value, negatives included, becomes 3. For example, status 4 is sent as "2".
     */
    int mapStatus(int status) {
        switch (status) {
            case 0:
                return 1;
            case 1:
            case 4:
                return 2;
            default:
                return 3;
        }
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> array = new ArrayList<RequestParam>();
        array.add(new StringParam("uid", uid));
        array.add(new StringParam("order_id", orderId));
        array.add(new StringParam("sn", sn));
        array.add(new StringParam("status", String.valueOf(mapStatus(status))));
        return array;
    }
}

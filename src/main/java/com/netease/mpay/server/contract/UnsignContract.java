/*
 * Sends device id, user id, token and a sign type to the contract unsign endpoint to cancel a
 * contract. Its result type is Void and it declares no parsing of its own.
 */
package com.netease.mpay.server.contract;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

public class UnsignContract extends ApiRequest<Void> {
    //解除签约
    String deviceId;
    String userId;
    String token;
    int signType;

    public UnsignContract(String deviceId, String userId, String token, int signType) {
        super(1, "/api/contract/unsign");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.signType = signType;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        // The int sign type is sent as its decimal text, so 1 becomes "1".
        params.add(new StringParam("sign_type", String.valueOf(signType)));

        return params;
    }
}

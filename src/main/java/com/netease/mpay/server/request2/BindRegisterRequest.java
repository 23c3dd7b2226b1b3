package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Register request that also links the new account to an existing user. It appends bind_user_id
 * and bind_token after the parent's device_id and opt_fields.
 */
public class BindRegisterRequest extends RegisterRequest {
    String bindUserId;
    String bindToken;

    public BindRegisterRequest(String deviceId, String bindUserId, String bindToken) {
        super(deviceId);
        this.bindUserId = bindUserId;
        this.bindToken = bindToken;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = super.buildParams(context);
        // Both bind fields are added without a check, unlike the null test on bindInfo in the
        // Apple and URS requests.
        params.add(new StringParam("bind_user_id", bindUserId));
        params.add(new StringParam("bind_token", bindToken));
        return params;
    }
}

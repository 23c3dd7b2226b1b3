package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Builds the mobile-binding call from a fresh list with only device_id and token, so unlike the
 * shared helpers it sends no opt_fields entry.
 */
public class BindMobileRequest extends BaseApiRequest {
    String deviceId;
    String token;

    public BindMobileRequest(String deviceId, String token) {
        super("/api/users/binding/bind_mobile");
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("token", token));
        return params;
    }
}

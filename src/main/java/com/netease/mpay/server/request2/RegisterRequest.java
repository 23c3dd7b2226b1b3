package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.RequestParam;

import java.util.ArrayList;

/**
 * Registers a device at /register2, sending only device_id and opt_fields from the base helper.
 * BindRegisterRequest adds its bind fields to this list.
 */
public class RegisterRequest extends BaseApiRequest {
    String deviceId;

    public RegisterRequest(String deviceId) {
        super("/register2");
        this.deviceId = deviceId;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        return buildParamsWithOptFields(deviceId);
    }
}

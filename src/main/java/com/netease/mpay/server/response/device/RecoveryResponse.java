/*
 * Server reply that carries the ExLoginData for this device; the constructor stores it in the
 * public data field.
 */
package com.netease.mpay.server.response.device;

import com.netease.mpay.server.response.BaseResponse;
import com.netease.mpay.login.account.ExLoginData;

/**
 * Login data recovered for this device.
 */
public class RecoveryResponse extends BaseResponse {
    public ExLoginData data;

    public RecoveryResponse(ExLoginData data) {
        this.data = data;
    }
}

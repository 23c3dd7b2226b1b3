package com.netease.mpay.server.request2;

import android.app.Activity;

import com.netease.mpay.localstore.CommonConfigStore;

/**
 * Ticket request sent to the support URL from the stored common config instead of the ticket URL.
 * It keeps the parent's single ticket parameter.
 */
public class SupportUrlRequest extends TicketRequest {

    public SupportUrlRequest(String deviceId) {
        super(deviceId);
    }

    @Override
    public String getUrl(Activity activity, String schemeConfig) {
        return new CommonConfigStore(activity).getCommonConfig().supportUrl;
    }
}

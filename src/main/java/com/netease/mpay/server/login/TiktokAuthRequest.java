/*
 * TikTok cloud login. Like the other TikTok and URS requests here, it passes 1 and the path to the
 * superclass instead of a bind user id. addParams sends the device id, access token, package name,
 * udid, a confirmation flag and a fixed login type.
 */
package com.netease.mpay.server.login;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

public class TiktokAuthRequest extends BindUserRequest {
    String deviceId;
    String accessToken;
    String packageName;
    String udid;
    boolean confirmed;

    public TiktokAuthRequest(String deviceId, String accessToken, String packageName, String udid, boolean confirmed) {
        super(1, "/api/users/login/tiktok_cloud/auth");
        this.deviceId = deviceId;
        this.accessToken = accessToken;
        this.packageName = packageName;
        this.udid = udid;
        this.confirmed = confirmed;
    }

    @Override
    void addParams(ArrayList<RequestParam> params) {
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("access_token", accessToken));
        params.add(new StringParam("package_name", packageName));
        // The udid goes out under the key "urs_udid", as in the TikTok SMS requests.
        params.add(new StringParam("urs_udid", udid));
        // The confirmation flag is sent as "1" or "0".
        params.add(new StringParam("is_confirmed", confirmed ? "1" : "0"));
        // The login type is the constant 30, sent as "30", the same value the TikTok SMS requests
        // send.
        params.add(new StringParam("login_type", String.valueOf(30)));
    }
}

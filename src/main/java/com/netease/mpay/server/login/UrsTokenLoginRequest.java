/*
 * Logs in with a URS access token and reports details of the device. The constructor stores the
 * game id, access token, package name and several device descriptors. addParams sends the access
 * token, package name and device details, together with the device id, as string parameters.
 */
package com.netease.mpay.server.login;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

public class UrsTokenLoginRequest extends BindUserRequest {
    String gameId;
    String deviceId;
    String accessToken;
    String packageName;
    String deviceName;
    String systemVersion;
    String resolution;
    String deviceModel;
    String uniqueId;

    public UrsTokenLoginRequest(String gameId, String deviceId, String accessToken, String packageName,
                                String deviceName, String systemVersion, String resolution, String deviceModel,
                                String uniqueId) {
        // As in the TikTok requests, the superclass gets 1 and the path rather than a bind user
        // id.
        super(1, "/api/users/login/urs_token_login");

        this.gameId = gameId;
        this.deviceId = deviceId;
        this.accessToken = accessToken;
        this.packageName = packageName;
        this.deviceName = deviceName;
        this.systemVersion = systemVersion;
        this.resolution = resolution;
        this.deviceModel = deviceModel;
        this.uniqueId = uniqueId;
    }

    @Override
    void addParams(ArrayList<RequestParam> params) {
        // Eight parameters are sent in this order. Each value goes out as given, with no empty
        // check like the one AppealUrlRequest applies to scene.
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("access_token", accessToken));
        params.add(new StringParam("package_name", packageName));
        params.add(new StringParam("device_name", deviceName));
        params.add(new StringParam("system_version", systemVersion));
        params.add(new StringParam("resolution", resolution));
        params.add(new StringParam("device_model", deviceModel));
        // The device identifier goes out as "unique_id", whereas the TikTok requests name theirs
        // "urs_udid".
        params.add(new StringParam("unique_id", uniqueId));
    }
}

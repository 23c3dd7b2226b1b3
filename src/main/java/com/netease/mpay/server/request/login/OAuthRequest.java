/*
 * Sends an app-credential login: the game id and device id are placed in the POST path when the
 * request is built, and the other six values go in the form.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Logs in on this device with an app's credentials, its signature and a nonce; answers with the
 * user like the other logins.
 */
public class OAuthRequest extends AccountBindings {
    private final String appId;
    private final String appKey;
    private final String sign;
    private final String nonce;
    private final String udid;
    private final String gameKey;

    public OAuthRequest(String gameId, String deviceId, String appId, String appKey, String sign, String nonce, String udid, String gameKey) {
        // The ids are joined in as given, so game "g1" and device "d9" give
        // /games/g1/devices/d9/users/by_oauth/app.
        super(METHOD_POST, "/games/" + gameId + "/devices/" + deviceId + "/users/by_oauth/app");
        this.appId = appId;
        this.appKey = appKey;
        this.sign = sign;
        this.nonce = nonce;
        this.udid = udid;
        this.gameKey = gameKey;
    }

    /**
     * All six parameters are added in this order with no empty check, unlike the optional fields
     * of the other login requests.
     */
    @Override
    protected void addBindParams(ArrayList<RequestParam> params) {
        params.add(new StringParam("app_id", appId));
        params.add(new StringParam("app_key", appKey));
        params.add(new StringParam("sign", sign));
        params.add(new StringParam("nonce", nonce));
        params.add(new StringParam("udid", udid));
        params.add(new StringParam("game_key", gameKey));
    }
}

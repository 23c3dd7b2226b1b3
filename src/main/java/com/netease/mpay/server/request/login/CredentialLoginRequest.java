/*
 * A POST to the token-login path. Its fields are supplied through the addBindParams hook of
 * AccountBindings, where the required ones are always added and udid and sessionId only when they
 * are present.
 */
package com.netease.mpay.server.request.login;

import android.text.TextUtils;

import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Checks the kept login token of a saved account before a quick login and logs it in; answers
 * with the user and a fresh token.
 */
public class CredentialLoginRequest extends AccountBindings {
    private final String gameId;
    private final String userId;
    private final String udid;
    private final String token;
    private final String sessionId;
    private final int platform;
    private final boolean bySms;

    public CredentialLoginRequest(String gameId, String userId, String udid, String token, String sessionId, int platform, boolean bySms) {
        super(METHOD_POST, "/api/users/login/token");
        this.gameId = gameId;
        this.userId = userId;
        this.udid = udid;
        this.token = token;
        this.sessionId = sessionId;
        this.platform = platform;
        this.bySms = bySms;
    }

    @Override
    protected void addBindParams(ArrayList<RequestParam> params) {
        // platform is sent as decimal text and bySms as "1" or "0". The udid goes under the name
        // urs_udid, and both udid and session_id are left out when they are null or empty.
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("platform", String.valueOf(platform)));
        params.add(new StringParam("by_sms", bySms ? "1" : "0"));
        if (!TextUtils.isEmpty(udid)) {
            params.add(new StringParam("urs_udid", udid));
        }
        if (!TextUtils.isEmpty(sessionId)) {
            params.add(new StringParam("session_id", sessionId));
        }
    }
}

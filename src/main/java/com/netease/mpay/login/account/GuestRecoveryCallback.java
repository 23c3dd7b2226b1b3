/*
 * Receives GuestRecoveryProcess's result: guest id and login response, or failure code and
 * message.
 */
package com.netease.mpay.login.account;

import com.netease.mpay.server.response.LoginResp;

public interface GuestRecoveryCallback {
    void onSuccess(String guestUdid, LoginResp loginResp);

    void onFailure(int code, String message);
}

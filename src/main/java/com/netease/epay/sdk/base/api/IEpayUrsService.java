/*
 * Setup takes the product and key strings. Login reports through a callback that receives either
 * the login id, token and key, or two numeric codes and a message.
 */
package com.netease.epay.sdk.base.api;

/**
 * URS login service of the epay app itself, set up with the app's own product and keys.
 */
public interface IEpayUrsService {

    interface Callback {
        void onLoginSuccess(boolean mobile, String loginId, String loginToken, String loginKey);

        void onError(int statusCode, int resultCode, String msg);
    }

    void initUrsParams(String product, String serverPubKey, String clientPriKey);

    void login(boolean mobile, String username, String password, Callback callback);

    void quit();
}

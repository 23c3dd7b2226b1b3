/*
 * Callbacks the running game registers with MpayRoute, through which it receives login routes,
 * including deferred ones, and login calls released once blocking ends.
 */
package com.netease.mpay.route;

public interface MpayApi2 {

    void onDaShenLogin();

    void onCbgLogin(CbgLoginRoute route);

    void onTicketLogin(TicketLoginData data);

    void onH5Login(String h5LoginParam);

    /**
     * 允许页面执行的请求会回调如authenticateUser，quickAuthenticateUser
     */
    void onBlockedMethodCall(String methodName, Integer requestCode);

    void onDoulinkAuth(String doulinkToken);
}

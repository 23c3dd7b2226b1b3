/*
 * Result codes a sign flow reports through onFinish when it ends.
 */
package com.netease.mpay.pay.signpay;

public interface SignPayChannelCallback {
    int SIGN_SUCCESS = 0;
    int SIGN_FAILURE = 1;
    int SIGN_UNKNOWN = 2;
    int SIGN_UNKNOWN_AS_LOGOUT = 3;
    void onFinish(int code);
}

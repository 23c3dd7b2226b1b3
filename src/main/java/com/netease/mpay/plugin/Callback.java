/*
 * Receives a plugin's result as an integer code plus a result string; the constants give the
 * codes, the response keys and the method names.
 */
package com.netease.mpay.plugin;

/**
 * 回调
 */
public interface Callback {

    /**
     * The auth, pay and pay-info success codes all equal 0, so the code alone does not tell which
     * call succeeded.
     */
    int CODE_AUTH_SUCCESS = 0;
    int CODE_AUTH_USER_REFUSE = 1;
    int CODE_ILLEGAL_ARGUMENT = -1; // 参数错误
    int CODE_PAY_SUCCESS = 0;
    int CODE_PAY_INFO_SUCCESS = 0;
    int CODE_PAY_UNKNOWN = 10;
    int CODE_PAY_FAIL = 11;
    int CODE_PAY_USER_CANCEL = 12;
    int CODE_PAY_ERROR_PARAMETER = 13;

    String RESP_CLIENT = "client";
    String RESP_EXTRA = "extra";
    String RESP_MPAY_SIGN = "sign";

    String RESP_URS_USERNAME = "username";
    String RESP_URS_COOKIE = "cookie";
    String RESP_URS_TOKEN = "token";
    String RESP_URS_IP = "ip";
    String RESP_METHOD = "m";
    String RESP_METHOD_AUTH = "auth";
    String RESP_METHOD_PAY_H5 = "payH5";
    String RESP_METHOD_PAY_ALI = "payAli";
    String RESP_METHOD_INFO = "info";
    String RESP_PAY_ABILITY = "pay_ability";


    void invoke(int code, String result);
}

package com.netease.mpay.callback;

/**
 * 银行卡签约回调
 */
public interface EpayBindCardCallback {

    /**
     * Result codes passed to onFinish: zero means success, and every failure is a distinct
     * negative value from -1 to -6.
     */
    int CODE_SUCCESS = 0;
    int CODE_NOT_LOGIN = -1;
    int CODE_NOT_SUPPORT = -2;
    int CODE_MPAY_SERVER_ERROR = -3;

    int CODE_EPAY_SDK_RETURN = -4;
    // 近期请求次数过于频繁
    int CODE_TOO_FREQUENT = -5;
    // 未知错误
    int CODE_UNKNOWN_ERROR = -6;

    /**
     * 签约完成回调
     * @param code 签约回调code, 参见CODE_常量
     * @param message 回调信息
     */
    void onFinish(boolean signWithAuthCode, int code, String message);
}

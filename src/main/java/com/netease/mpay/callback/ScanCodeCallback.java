package com.netease.mpay.callback;

/**
 * 扫码完成后回调
 */
public interface ScanCodeCallback {
    /**
     * 扫码成功
     * @param url 扫码解析结果
     */
    void onSuccess(String url);
    /**
     * 扫码失败
     * @param code 失败码
     * @param message 失败信息
     */
    void onError(int code, String message);
}

package com.netease.payconfirm;

public interface ConfirmApiCallback {
    void onFailed(int code, String errorMsg);

    void onSuccess(PayQrCodeInfo qrCodeInfo);
}

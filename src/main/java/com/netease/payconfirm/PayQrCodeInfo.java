package com.netease.payconfirm;

/** The order behind a scanned pay-confirmation code. */
public class PayQrCodeInfo {
    public String confirmId;
    public String orderId;

    @Override
    public String toString() {
        return "PayQrCodeInfo{confirmId=" + confirmId + ", orderId=" + orderId + "}";
    }
}

/*
 * Handles the choices after an e-card request error. Retry, cancel and channel error only toast
 * the stored reason on the deposit page, while logout reports status 3 with USER_LOGOUT and the
 * reason to the pay page.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class PayErrorCallback implements PayActivityBase.ErrorCallback {

    final EcardPayCallback callback;
    final String message;

    PayErrorCallback(EcardPayCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void onRetry() {
        callback.outer.toast(message);
    }

    @Override
    public void onCancel() {
        callback.outer.toast(message);
    }

    @Override
    public void onChannelError() {
        callback.outer.toast(message);
    }

    @Override
    public void onLogout() {
        callback.reportResult(3, PaymentResult.USER_LOGOUT, message, null);
    }
}

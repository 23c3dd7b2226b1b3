package com.netease.mpay.codescanner;

import com.netease.mpay.User;

/**
 * What the game lets the QR scanner do: log in with a scanned code, pay a scanned order, and
 * whether the game itself takes the login result or the order to fetch (through its callback)
 * instead of the scanner page ending with a code.
 */
public class QrScannerOptions {
    public interface OptionsCallback {
        void onLoginSuccess(User user);

        void onFetchOrder(String uid, String dataId, String mpayUid);
    }

    private final boolean allowLogin;
    private final boolean allowPay;
    private final OptionsCallback callback;

    public QrScannerOptions(boolean allowLogin, boolean allowPay, OptionsCallback callback) {
        this.allowLogin = allowLogin;
        this.allowPay = allowPay;
        this.callback = callback;
    }

    public boolean isAllowLogin() {
        return allowLogin;
    }

    public boolean isAllowPay() {
        return allowPay;
    }

    public boolean canHandleLogin() {
        return callback != null;
    }

    public boolean canFetchOrder() {
        return callback != null;
    }

    public OptionsCallback getInnerOptionsCallback() {
        return callback;
    }
}

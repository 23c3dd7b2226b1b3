/*
 * Carries two permission flags and an optional callback. The flags and the callback are
 * independent, so a scan may be allowed with no callback to hand it to.
 */
package com.netease.mpay.codescanner;

import com.netease.mpay.User;

/**
 * What the game lets a QR scan do (log in on another device, pay a scanned order) and the
 * callback that gets a login or an order the game handles itself.
 */
public class QrScannerOptions {
    /** The game's handling of a scanned login or order. */
    public interface InnerOptionsCallback {
        void onLoginSuccess(User user);

        void onFetchOrder(String uid, String dataId, String mpayUid);
    }

    /**
     * Fixed at construction; nothing here changes them later.
     */
    private final boolean allowLogin;
    private final boolean allowPay;
    private final InnerOptionsCallback callback;

    public QrScannerOptions(boolean allowLogin, boolean allowPay, InnerOptionsCallback callback) {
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

    /**
     * canHandleLogin and canFetchOrder both only test that a callback was given; neither looks at
     * the allow flags.
     */
    public boolean canHandleLogin() {
        return callback != null;
    }

    public boolean canFetchOrder() {
        return callback != null;
    }

    public InnerOptionsCallback getInnerOptionsCallback() {
        return callback;
    }
}

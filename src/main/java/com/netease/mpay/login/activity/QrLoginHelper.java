/*
 * Only a container for QrLoginHandler; the QR page calls onRequest when leaving for other accounts
 * and checks the handler for null.
 */
package com.netease.mpay.login.activity;

/**
 * The QR-code login handle the QR page gives its owner and the game's API holds (by registry id):
 * whether the QR login is ready, a request for it, and the fall back to the other ways.
 */
public class QrLoginHelper {
    public interface QrLoginHandler {
        boolean isReady();

        void onRequest();

        void onFallback();
    }
}

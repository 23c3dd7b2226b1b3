/*
 * The interface has a single method, so a lambda can serve as the scanner's listener.
 */
package com.netease.mpay;

/** End of the QR scanner flow; the code says what the scan did. */
public interface QrCodeScannerCallback {
    void onFinish(int code);
}

/*
 * Keeps the server answer fixed by the constructor, while the two bitmaps are assigned afterwards
 * by whatever loads them, so either stays null if not set.
 */
package com.netease.mpay.server.response;

import android.graphics.Bitmap;

/**
 * A pay QR code: the server's answer (kept so a retry can reuse it) and the two images loaded for
 * it, either of which may be null when loading failed.
 */
public class QrCodeResp extends BaseResponse {
    public ResultResp qrInfo;
    public Bitmap qrImage;
    public Bitmap qrImageRounded;

    public QrCodeResp(ResultResp qrInfo) {
        this.qrInfo = qrInfo;
    }
}

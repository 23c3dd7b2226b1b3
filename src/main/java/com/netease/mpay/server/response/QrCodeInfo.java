/*
 * Copies the three references out of an AvatarResult into final fields, avatar becoming the image
 * and thumbnail the icon; later reassignments on the AvatarResult do not reach it.
 */
package com.netease.mpay.server.response;

import android.graphics.Bitmap;

/**
 * What the QR code login page (QrCodeLoginPage) shows: the code's image, its optional icon and
 * the code the service created (its guide text).
 */
public class QrCodeInfo extends BaseResponse {
    public final PayResp2 info;
    public final Bitmap qrCodeImage;
    public final Bitmap qrCodeIcon;

    public QrCodeInfo(AvatarResult result) {
        this.info = result.info;
        this.qrCodeImage = result.avatar;
        this.qrCodeIcon = result.thumbnail;
    }
}

/*
 * Pairs the service's code record with two images that a loader assigns after construction; only
 * info is fixed, so either bitmap can stay null.
 */
package com.netease.mpay.server.response;

import android.graphics.Bitmap;

/**
 * A login QR code (AvatarLoadTask): the code the service created, its image and the icon shown
 * with it; either image stays null when it could not be loaded.
 */
public class AvatarResult extends BaseResponse {
    public final PayResp2 info;
    public Bitmap avatar;
    public Bitmap thumbnail;

    public AvatarResult(PayResp2 info) {
        this.info = info;
    }
}

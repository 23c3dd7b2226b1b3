/*
 * Picture formats for guest photos, each tying together the MIME type written to the media store,
 * the file extension and the Bitmap compress format; JPEG is the only one.
 */
package com.netease.mpay.data.local.storage.media;

import android.graphics.Bitmap;

/**
 * The picture formats a guest photo is saved in.
 */
public enum ImageType {
    IMAGE_JPEG("image/jpeg", ".jpg", Bitmap.CompressFormat.JPEG);

    public final String mimeType;
    public final String extension;
    public final Bitmap.CompressFormat format;

    ImageType(String mimeType, String extension, Bitmap.CompressFormat format) {
        this.mimeType = mimeType;
        this.extension = extension;
        this.format = format;
    }
}

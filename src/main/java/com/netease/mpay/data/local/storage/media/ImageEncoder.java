/*
 * Builds a picture file from a bitmap and a data block. encode compresses the bitmap in the
 * ImageType's format at quality 90, then CipherUtil2.appendData joins the data behind the image
 * bytes; nothing is kept between calls.
 */
package com.netease.mpay.data.local.storage.media;

import android.graphics.Bitmap;

import com.netease.mpay.widget.CipherUtil2;

import java.io.ByteArrayOutputStream;

/**
 * Makes the picture file of a guest photo: the encoded bitmap with a data block behind it, which
 * CipherUtil2.extractData reads back.
 */
public class ImageEncoder {
    private final ImageType type;
    private final Bitmap bitmap;

    public ImageEncoder(ImageType type, Bitmap bitmap) {
        this.type = type;
        this.bitmap = bitmap;
    }

    public byte[] encode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(type.format, 90, out);
        byte[] image = out.toByteArray();
        return CipherUtil2.appendData(image, data);
    }
}

/*
 * Pairs a bitmap with a display name for MediaStore to write.
 */
package com.netease.mpay.storage;

import android.graphics.Bitmap;

public class ImageData {
    Bitmap bitmap;
    String displayName;

    public ImageData(Bitmap bitmap, String displayName) {
        this.bitmap = bitmap;
        this.displayName = displayName;
    }
}

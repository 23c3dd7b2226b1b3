/*
 * Writes a byte array as a new image row in the shared MediaStore, named fileName, and on API 29
 * and later placed under Pictures plus dir. write first inserts the row, then streams the bytes
 * into the uri that insert returned; every failure ends in false rather than an exception.
 */
package com.netease.mpay.data.local.storage.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.netease.mpay.Logger2;

import java.io.OutputStream;

/**
 * Saves a picture file into the shared pictures (Pictures plus the given folder), so it outlives
 * the app.
 */
public class MediaWriter {
    private final Context context;
    private final byte[] bytes;
    private final String dir;
    private final String fileName;

    public MediaWriter(Context context, byte[] bytes, String dir, String fileName) {
        this.context = context;
        this.bytes = bytes;
        this.dir = dir;
        this.fileName = fileName;
    }

    /** True when the file was written. */
    public boolean write() {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        // The MIME type is always JPEG, whatever format the bytes are in.
        values.put(MediaStore.Images.Media.MIME_TYPE, ImageType.IMAGE_JPEG.mimeType);
        if (Build.VERSION.SDK_INT >= 29) {
            // dir is joined directly to Pictures, so it must start with a separator: "/x" gives
            // "Pictures/x".
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + dir);
        }
        try {
            Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when the provider creates no row.
            if (uri == null) {
                return false;
            }
            OutputStream out = cr.openOutputStream(uri);
            if (out == null) {
                return false;
            }
            out.write(bytes);
            out.close();
            return true;
        } catch (Exception e) {
            // Failures from insert, opening or writing are logged and reported as false.
            Logger2.logException(e);
            return false;
        }
    }
}

/*
 * Image helpers: decoding bytes or a file at a power-of-two sample that keeps the bitmap at least
 * the requested size, JPEG compression toward a size limit, Base64 text of the bytes, and a key
 * per url and size. Both decoders make two passes: the first reads only the bounds, sampleSize
 * then picks the sample, and the second decodes the pixels at that sample.
 */
package com.netease.epay.sdk.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Decoding and compressing of images (net icons, photos sent to the server).
 */
public class EpayBitmapUtil {

    /**
     * The key includes the requested size, so one url asked for at two sizes gives two keys, e.g.
     * "a.png#100x50" and "a.png#200x100".
     */
    public static String createImageKey(String url, int width, int height) {
        return url + "#" + width + "x" + height;
    }

    /** Decodes image bytes, sampled down to about the wanted size. */
    public static Bitmap getNetImage(byte[] bytes, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels, so the sample
        // can be chosen before any memory is spent.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /** Decodes an image file, sampled down to about the wanted size. */
    public static Bitmap getimage(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        // A zero or negative size decodes the full image; bounds that could not be read also give
        // 1, because the loop below never runs.
        if (width <= 0 || height <= 0) {
            return sample;
        }
        // The sample doubles while the halved image still covers both wanted sides. A 4000x3000
        // image asked for at 1000x700 goes 1, 2, 4 (1000x750) and stops before 8 (500x375).
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /** JPEG bytes of the image, at falling quality until they fit the size in KB. */
    public static byte[] compressImage2(Bitmap bitmap, int limitKb) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Integer division drops the remainder, so with a 100 KB limit a result of 100 KB plus up
        // to 1023 bytes still passes. Quality stops at 10, and that result is returned even if it
        // is still over the limit.
        while (out.size() / 1024 > limitKb && quality > 10) {
            // Reset discards the previous attempt, so each pass measures only the new JPEG.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    public static String convertIconToString2(byte[] bytes) {
        // NO_WRAP gives one unbroken line with no line breaks.
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}

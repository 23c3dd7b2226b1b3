/*
 * Downloads a bitmap over HTTP, scales it to the asked size, optionally rounds its corners, and
 * keeps the result in one process-wide LruCache shared by every instance. The cache key joins url,
 * size and the rounded flag, so the same url at two sizes is stored twice. loadBitmap blocks on
 * the network for up to the timeouts.
 */
package com.netease.mpay.localstore.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images (QR codes, icons) from a URL at a given size, optionally with rounded corners, and
 * keeps them in memory for the process.
 */
public class ImageCache {
    /**
     * LruCache's default size counts entries, so at most 32 bitmaps stay cached, the least
     * recently used going first.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(32);
    /**
     * Used for both connecting and reading, 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Context context;

    public ImageCache(Context context) {
        this.context = context;
    }

    /**
     * Null for an empty URL or an image that cannot be read.
     */
    public Bitmap loadBitmap(String url, int width, int height, boolean rounded, boolean useCache) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // For url "u", 100 by 100, rounded, the key is "u|100x100|r".
        String key = url + "|" + width + "x" + height + (rounded ? "|r" : "");
        // With useCache false the lookup and the store are both skipped, so every call downloads.
        if (useCache) {
            Bitmap cached = CACHE.get(key);
            if (cached != null) {
                return cached;
            }
        }
        Bitmap bitmap;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            InputStream in = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            // Network and read failures give null and are not cached, so the next call tries
            // again.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // decodeStream returns null for data that is not an image.
        if (bitmap == null) {
            return null;
        }
        // Scales only when both sizes are positive and differ from the download; 0 or a negative
        // size keeps the downloaded size, though it still goes into the key.
        if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        if (rounded) {
            bitmap = round(bitmap);
        }
        if (useCache) {
            CACHE.put(key, bitmap);
        }
        return bitmap;
    }

    private static Bitmap round(Bitmap source) {
        // ARGB_8888 keeps an alpha channel, so the cut corners can be transparent.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        // An eighth of the shorter side: 8 px on a 64x100 bitmap.
        float radius = Math.min(source.getWidth(), source.getHeight()) / 8f;
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the source pixels only where the rounded rectangle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return output;
    }
}

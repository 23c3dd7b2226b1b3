/*
 * Holds one ImageCache built from the given context, and every loadImage call passes its URL,
 * target size, rounding flag and cache flag straight to that cache's loadBitmap and returns the
 * bitmap it gives.
 */
package com.netease.mpay.localstore.cache;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The store's image loader (PayConfigLoader.getImageLoader): images from a URL at a given size,
 * kept in ImageCache's memory cache.
 */
public class ImageLoader {
    private final ImageCache cache;

    public ImageLoader(Context context) {
        this.cache = new ImageCache(context);
    }

    public Bitmap loadImage(String url, int width, int height, boolean rounded, boolean useCache) {
        return cache.loadBitmap(url, width, height, rounded, useCache);
    }
}

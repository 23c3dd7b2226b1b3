/*
 * Keeps decoded bitmaps in one process-wide LRU cache whose limit counts bytes, not entries, so
 * the least recently used images are evicted once the total passes the limit. getInstance builds
 * the single cache lazily, and put refuses any bitmap that alone would exceed that limit.
 */
package epay.image;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

public class BitmapCache {

    private static BitmapCache instance;

    final LruCache<String, Bitmap> cache;

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    // 20 << 20 is 20 × 1,048,576 = 20,971,520 bytes, so the cache holds about 20
                    // MiB of pixel data.
                    instance = new BitmapCache(20 << 20);
                }
            }
        }
        return instance;
    }

    private BitmapCache(int maxSize) {
        if (maxSize == 0) {
            maxSize = 1;
        }
        // sizeOf reports each bitmap's byte size so LruCache compares a byte total against
        // maxSize; on API 19 and later the allocation size is used, which is at least
        // getByteCount.
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                if (bitmap != null) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        return bitmap.getAllocationByteCount();
                    } else {
                        return bitmap.getByteCount();
                    }
                }
                return super.sizeOf(key, bitmap);
            }
        };
    }

    int getMaxSize() {
        return cache.maxSize();
    }

    public Bitmap get(String url) {
        return cache.get(url);
    }

    void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            throw new NullPointerException("key == null || bitmap == null");
        }
        int byteCount;
        if (Build.VERSION.SDK_INT >= 19) {
            byteCount = bitmap.getAllocationByteCount();
        } else {
            byteCount = bitmap.getByteCount();
        }

        // A bitmap larger than the whole cache is not stored, and any older entry under the same
        // key is removed so get stops returning it.
        if (byteCount > getMaxSize()) {
            cache.remove(key);
        } else {
            cache.put(key, bitmap);
        }
    }

}

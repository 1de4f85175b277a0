package net.lantavel.utils.remote.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of downloaded images (marker logos), keyed by their URL and bounded by
 * an eighth of the memory the VM may use.
 */
public class BitmapCache {
    private static BitmapCache sInstance;

    private final LruCache<String, Bitmap> mCache;

    private BitmapCache() {
        // The limit is in KB, like sizeOf. For example, 256 MB of VM memory gives 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A bitmap under 1 KB still counts as 1, so every entry takes room.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * Synchronized, so that two threads cannot each create a cache.
     */
    public static synchronized BitmapCache getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapCache();
        }
        return sInstance;
    }

    /**
     * Null when the URL was never loaded or its image was evicted.
     */
    public Bitmap get(String url) {
        return url == null ? null : mCache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            mCache.put(url, bitmap);
        }
    }
}

/*
 * Places and single URLs are both reduced to a list of logo URLs, filtered on the calling thread,
 * then fetched one by one on a single background thread and stored in the BitmapCache under their
 * URL. Because one thread serves every request, batches run in the order they were asked for and
 * their callbacks arrive in that order. PoiMarkerRenderer looks logos up in the same cache by the
 * same URL, so markers drawn after the callback can show them.
 */
package net.lantavel.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lantavel.iClarityApi.PointOfInterest;
import net.lantavel.utils.remote.image.BitmapCache;

/**
 * Downloads marker logos into the BitmapCache, scaled down to marker size. The callback runs once
 * on the main thread when all are done, also when there was nothing to load or a download failed
 * (the marker then has no logo).
 */
public class CustomMarkerIconLoader {
    private static final String TAG = CustomMarkerIconLoader.class.getSimpleName();
    /**
     * Longest side, in dp, a logo may keep; converted to pixels for the screen in load.
     */
    private static final int LOGO_SIZE_DP = 48;
    /**
     * Applied separately to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 10000;
    private static CustomMarkerIconLoader sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface LoadingCallback {
        void onLoadingFinished();
    }

    private CustomMarkerIconLoader() {
    }

    public static synchronized CustomMarkerIconLoader init(Context context) {
        if (sInstance == null) {
            sInstance = new CustomMarkerIconLoader();
        }
        return sInstance;
    }

    public void loadCustomIcon(Context context, PointOfInterest poi, LoadingCallback callback) {
        loadCustomIcons(context, Collections.singletonList(poi), callback);
    }

    public void loadCustomIcon(Context context, String logoUrl, LoadingCallback callback) {
        load(context, Collections.singletonList(logoUrl), callback);
    }

    public void loadCustomIcons(Context context, List<PointOfInterest> pois, LoadingCallback callback) {
        List<String> urls = new ArrayList<>();
        for (PointOfInterest poi : pois) {
            urls.add(poi.getLogoUrl());
        }
        load(context, urls, callback);
    }

    private void load(Context context, List<String> urls, final LoadingCallback callback) {
        final List<String> missing = new ArrayList<>();
        for (String url : urls) {
            // Keeps only URLs that are non-empty, not yet listed and not already cached, so a logo
            // shared by several places is fetched once.
            if (!TextUtils.isEmpty(url) && !missing.contains(url) && BitmapCache.getInstance().get(url) == null) {
                missing.add(url);
            }
        }
        // For example density 3 gives 48 * 3 = 144 px; the cast drops any fraction.
        final int sizePx = (int) (LOGO_SIZE_DP * context.getResources().getDisplayMetrics().density);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : missing) {
                    // A failed logo yields null and stays out of the cache, so a later call tries
                    // it again.
                    Bitmap logo = download(url, sizePx);
                    if (logo != null) {
                        BitmapCache.getInstance().put(url, logo);
                    }
                }
                // Posted even when nothing was missing or every download failed, so the caller
                // hears back in those cases too.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadingFinished();
                    }
                });
            }
        });
    }

    private Bitmap download(String url, int sizePx) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // Undecodable data comes back as null, and a bitmap already within the size is kept as
            // is, never enlarged.
            if (bitmap == null || (bitmap.getWidth() <= sizePx && bitmap.getHeight() <= sizePx)) {
                return bitmap;
            }
            // A 200 x 100 logo with sizePx 144 gets scale 0.72 and becomes 144 x 72.
            float scale = (float) sizePx / Math.max(bitmap.getWidth(), bitmap.getHeight());
            // The one-pixel floor keeps a very thin logo from scaling to zero width or height,
            // which createScaledBitmap rejects.
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        } catch (Exception e) {
            Log.e(TAG, "logo " + url + " not loaded: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

package net.lantavel.utils.remote.image.url;

import android.content.Context;

import net.lantavel.R;

/**
 * Holds what image addresses are built from: the API server address and the language the images
 * are asked for in.
 */
public class ImageUrlBuilder {

    private static String sBaseUrl;
    private static String sLocale;

    public static void init(Context context) {
        // Must run before addresses are built; until then sBaseUrl is null.
        sBaseUrl = context.getString(R.string.iclarity_url);
    }

    public static void setLocale(String locale) {
        sLocale = locale;
    }
}

package net.lantavel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;

/**
 * Fetches the CMS page whose title is the given string resource and keeps it, so the offline
 * information screen can show it without a connection. The page is kept under the resource's name,
 * so a page fetched in one language replaces the one fetched in another.
 */
public class InformationLoader {

    private static final String TAG = "InformationLoader";
    private static final String PREFERENCES = "information";

    private final Context mContext;
    private final int mTitleRes;

    public InformationLoader(Context context, int titleRes) {
        mContext = context;
        mTitleRes = titleRes;
    }

    /**
     * Fetches the page in the current language; a failure keeps the page stored before.
     */
    public void getInformation() {
        // The title is read in the current locale, so which page is fetched depends on the
        // language set at the time of the call.
        IClarityApiClient.getInstanceForApplication(mContext).getContentByTitle(mContext.getString(mTitleRes), new IClarityApiListener<String>() {
            @Override
            public void success(String information) {
                // apply() writes in the background. The page is stored under the resource name,
                // not the title, so the key is the same in every language.
                getPreferences().edit().putString(getKey(), information).apply();
            }

            @Override
            public void failure(String code, String message) {
                // Nothing is written on failure, so the page fetched before stays available
                // offline.
                Log.e(TAG, "The information page was not fetched: " + message);
            }
        });
    }

    /**
     * The page kept by the last successful getInformation, or "" when there is none.
     */
    public String getStoredInformation() {
        return getPreferences().getString(getKey(), "");
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private String getKey() {
        // Entry name of the title resource: a resource named about_title gives the key
        // about_title, whatever the language.
        return mContext.getResources().getResourceEntryName(mTitleRes);
    }
}

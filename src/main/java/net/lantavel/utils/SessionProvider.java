package net.lantavel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.sdk.iclarity.co.uk.sdk.IClarity;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;

import net.lantavel.utils.helper.ActivityPresenter;

/**
 * The app's own session, kept in SharedPreferences across restarts: the chosen locale, whether the
 * app is on its first run, the signed-in user's credentials, the older push (GCM) token and the
 * photo of the social account the user signed up with.
 */
public class SessionProvider {

    /**
     * Renaming the file or any key below loses what earlier installs stored.
     */
    private static final String PREFERENCES = "lantavel_session";
    private static final String LOCALE = "locale";
    private static final String FIRST_RUN = "first_run";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String GCM_TOKEN = "gcm_token";
    private static final String SOCIAL_PHOTO_URL = "social_photo_url";

    private final Context mContext;
    private final SharedPreferences mPreferences;

    /**
     * mContext is used only by logout; that start adds FLAG_ACTIVITY_NEW_TASK, so an application
     * context works too.
     */
    public SessionProvider(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getLocale() {
        return mPreferences.getString(LOCALE, null);
    }

    public void storeLocale(String locale) {
        // apply writes to disk in the background, but reads right after already see the new value.
        mPreferences.edit().putString(LOCALE, locale).apply();
    }

    /** True until storeIsFirstRun(false). */
    public boolean isFirstRun() {
        return mPreferences.getBoolean(FIRST_RUN, true);
    }

    public void storeIsFirstRun(boolean isFirstRun) {
        mPreferences.edit().putBoolean(FIRST_RUN, isFirstRun).apply();
    }

    public void storeApiCredentials(Auth auth) {
        // Only the access token is kept from the Auth.
        mPreferences.edit().putString(ACCESS_TOKEN, auth.getAccessToken()).apply();
    }

    /** Null when no user is signed in. */
    public String getAccessToken() {
        return mPreferences.getString(ACCESS_TOKEN, null);
    }

    public String getGCMToken() {
        return mPreferences.getString(GCM_TOKEN, null);
    }

    public String getSocialPhotoUrl() {
        return mPreferences.getString(SOCIAL_PHOTO_URL, null);
    }

    public void setSocialPhotoUrl(String socialPhotoUrl) {
        mPreferences.edit().putString(SOCIAL_PHOTO_URL, socialPhotoUrl).apply();
    }

    /**
     * Forgets what belongs to the signed-in user (credentials, push token, social photo) and the
     * SDK's session, then shows the continue-with screen. The locale and first-run flag stay.
     */
    public void logout() {
        // One editor, so the three keys are removed in a single write.
        mPreferences.edit().remove(ACCESS_TOKEN).remove(GCM_TOKEN).remove(SOCIAL_PHOTO_URL).apply();
        // The SDK session is cleared before the continue-with screen opens, so that screen starts
        // signed out.
        IClarity.sessionProvider.clearProvider();
        ActivityPresenter.startContinueWithActivity(mContext);
    }
}

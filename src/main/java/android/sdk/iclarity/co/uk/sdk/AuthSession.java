package android.sdk.iclarity.co.uk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;

/**
 * The SDK's signed-in session, kept in SharedPreferences so it survives a restart: the tokens of
 * the last Auth and the language chosen for requests.
 */
public class AuthSession {

    /**
     * The file name and the keys are what a restart reads back. Renaming any of them loses every
     * stored session.
     */
    private static final String PREFERENCES = "iclarity_session";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String LANGUAGE = "language";

    private final SharedPreferences mPreferences;

    AuthSession(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the tokens and makes the access token the one requests carry.
     */
    public void storeAuth(Auth auth) {
        // apply writes to disk in the background, but the in-memory values change at once, so
        // getAccessToken straight after this returns the new token.
        mPreferences.edit()
                .putString(ACCESS_TOKEN, auth.getAccessToken())
                .putString(REFRESH_TOKEN, auth.getRefreshToken())
                .apply();
        // ApiFactory puts the in-memory token on each request. The stored copy only seeds it when
        // init runs.
        IClarityAppSettings.getInstance().setUserToken(auth.getAccessToken());
    }

    /**
     * Null when no user is signed in.
     */
    public String getAccessToken() {
        return mPreferences.getString(ACCESS_TOKEN, null);
    }

    public String getRefreshToken() {
        return mPreferences.getString(REFRESH_TOKEN, null);
    }

    public void setLanguage(String language) {
        mPreferences.edit().putString(LANGUAGE, language).apply();
        IClarityAppSettings.getInstance().setLanguageCulture(language);
    }

    /**
     * Builder.init reads this to restore the request language after a restart.
     */
    String getLanguage() {
        return mPreferences.getString(LANGUAGE, null);
    }

    /**
     * Signs the user out of the SDK: the tokens go, and requests stop carrying one.
     */
    public void clearProvider() {
        // Only the tokens go. The chosen language stays for the next user.
        mPreferences.edit().remove(ACCESS_TOKEN).remove(REFRESH_TOKEN).apply();
        IClarityAppSettings.getInstance().setUserToken(null);
    }
}

package android.sdk.iclarity.co.uk.sdk;

import android.location.Location;

/**
 * Process-wide SDK settings: where the API is, who the app is, the language requests are made in,
 * the signed-in user's access token and the device's last known location.
 */
public class IClarityAppSettings {

    /**
     * One instance for the whole process, created when the class loads. Its values live in memory
     * only and are lost on restart, which is why init reseeds the token and language from
     * AuthSession.
     */
    private static final IClarityAppSettings sInstance = new IClarityAppSettings();

    private String mAppId;
    private String mBaseUrl;
    private String mLanguageCulture;
    /**
     * Null means requests go without an Authorization header.
     */
    private String mUserToken;
    private Location mLocation;

    public static IClarityAppSettings getInstance() {
        return sInstance;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public String getLanguageCulture() {
        return mLanguageCulture;
    }

    public void setLanguageCulture(String languageCulture) {
        mLanguageCulture = languageCulture;
    }

    public String getUserToken() {
        return mUserToken;
    }

    public void setUserToken(String userToken) {
        mUserToken = userToken;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }
}

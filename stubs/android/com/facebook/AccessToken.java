// Stand-in for the Facebook SDK's com.facebook.AccessToken (sign-in service, not available here).
// Nobody is signed in to Facebook unless a test's own call to setCurrentAccessToken sets a token.
package com.facebook;

public class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mToken;

    /**
     * Ids are dropped, unlike the SDK's.
     */
    public AccessToken(String token, String applicationId, String userId) {
        mToken = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getToken() {
        return mToken;
    }
}

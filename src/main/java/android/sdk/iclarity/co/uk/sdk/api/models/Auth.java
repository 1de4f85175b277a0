/*
 * Holds a token response; SerializedName maps the snake_case JSON keys onto the fields. Only the
 * two tokens have getters, so the token type and expiry are parsed but never read.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * The OAuth token response of /token and of obtainLocalAccessToken.
 */
public class Auth {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() { return accessToken; }

    public String getRefreshToken() { return refreshToken; }
}

// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInAccount (sign-in
// service, not available here). A test makes one to sign a user in through GoogleSignIn.setAccount.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String mEmail;
    private final String mGivenName;
    private final String mFamilyName;
    private final String mIdToken;
    private final Uri mPhotoUrl;

    public GoogleSignInAccount(String email, String givenName, String familyName, String idToken, Uri photoUrl) {
        mEmail = email;
        mGivenName = givenName;
        mFamilyName = familyName;
        mIdToken = idToken;
        mPhotoUrl = photoUrl;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getGivenName() {
        return mGivenName;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }
}

// Stand-in for the Facebook SDK's com.facebook.Profile (sign-in service, not available here).
// There is no current profile unless a test's own call to setCurrentProfile sets one.
package com.facebook;

import android.net.Uri;

public class Profile {

    private static Profile sCurrentProfile;

    private final String mId;
    private final String mFirstName;
    private final String mLastName;

    /**
     * Middle name, full name and link are dropped, unlike the SDK's Profile.
     */
    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
        mId = id;
        mFirstName = firstName;
        mLastName = lastName;
    }

    public static Profile getCurrentProfile() {
        return sCurrentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrentProfile = profile;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * The Graph API address of the user's picture in the given size.
     */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + mId + "/picture")
                .buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }
}

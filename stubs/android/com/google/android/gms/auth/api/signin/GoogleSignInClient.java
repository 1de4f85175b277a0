// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient (sign-in
// service, not available here). Its sign-in intent names no screen that exists here: the caller's
// activity result carries the answer, which GoogleSignIn.getSignedInAccountFromIntent gives.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context mContext;

    GoogleSignInClient(Context context) {
        mContext = context;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(mContext.getPackageName());
    }

    /**
     * Done at once; the real task completes later.
     */
    public Task<Void> signOut() {
        GoogleSignIn.setAccount(null);
        return Tasks.forResult(null);
    }
}

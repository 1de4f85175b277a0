// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn (sign-in service,
// not available here). Nobody is signed in, and a sign-in answers "cancelled", unless a test's own
// call to setAccount (stand-in only) sets an account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static GoogleSignInAccount sAccount;

    private GoogleSignIn() {
    }

    /**
     * Stand-in only: the account the sign-in screen answers with (null: the user cancels).
     */
    public static void setAccount(GoogleSignInAccount account) {
        sAccount = account;
    }

    /**
     * The options are ignored, unlike the real client.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (sAccount == null) {
            return Tasks.forException(new Exception("Sign in cancelled"));
        }
        return Tasks.forResult(sAccount);
    }
}

/*
 * Wraps one GoogleSignInClient built for the given activity; the screen starts the sign-in intent
 * and reads its result itself, while sign-out is turned into an old-style Status callback.
 */
package net.lantavel.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import net.lantavel.R;

/**
 * Google Sign-In for one screen: the sign-in intent (asking for the email and an id token for the
 * API server), whether someone is signed in, and signing out.
 */
public class GoogleSignInHelper {

    // CommonStatusCodes.SUCCESS and CommonStatusCodes.ERROR
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_ERROR = 13;

    private final Activity mActivity;
    private final GoogleSignInClient mClient;

    public GoogleSignInHelper(Activity activity) {
        mActivity = activity;
        // The id token is requested for the client id in the google_sign_in_client_id string.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(activity.getString(R.string.google_sign_in_client_id))
                .build();
        mClient = GoogleSignIn.getClient(activity, options);
    }

    public Intent getSignInIntent() {
        return mClient.getSignInIntent();
    }

    public boolean isSignedIn() {
        // Reads the last account stored on the device, so no network call is made; null means
        // nobody is signed in.
        return GoogleSignIn.getLastSignedInAccount(mActivity) != null;
    }

    public void signOut(final ResultCallback<Status> callback) {
        mClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Only success or failure survives; the task's exception is not passed on.
                callback.onResult(new Status(task.isSuccessful() ? STATUS_SUCCESS : STATUS_ERROR));
            }
        });
    }
}

/*
 * The constructor registers a Facebook callback on the shared LoginManager and creates the Google
 * helper. Google's sign-in screen returns with RC_GOOGLE_SIGN_IN and is handled directly, while
 * every other result goes to the Facebook callback manager, so both paths work only if the screen
 * forwards onActivityResult. Both successful sign-ins build a CustomerBody and pass it to
 * openSocialSignUp, which adds the culture and loyalty enrolment before starting
 * SocialSignUpActivity. Facebook cancellation and any Google failure show the same cancelled
 * toast, while a Facebook error shows the SDK's own message.
 */
package net.lantavel.utils.social;

import android.app.Activity;
import android.content.Intent;
import android.sdk.iclarity.co.uk.sdk.api.models.CustomerBody;
import android.sdk.iclarity.co.uk.sdk.api.models.ExternalAuthProviderType;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import net.lantavel.Activities.SocialSignUpActivity;
import net.lantavel.R;
import net.lantavel.utils.GoogleSignInHelper;
import net.lantavel.utils.SessionProvider;
import net.lantavel.utils.Utils;

/**
 * Signs the user in with Facebook or Google for the continue-with screen, then builds the partial
 * customer from what the provider tells and opens the social sign-up form with it and the provider's
 * token. The screen forwards its activity results to onActivityResult.
 */
public class ContinueWithManager {

    /**
     * Request code that marks the Google sign-in result; onActivityResult sends any other code to
     * the Facebook callback manager.
     */
    private static final int RC_GOOGLE_SIGN_IN = 7001;
    /**
     * Width and height requested for the Facebook profile picture, so it comes back square at 200
     * by 200.
     */
    private static final int PHOTO_SIZE = 200;

    private final Activity mActivity;
    private final CallbackManager mFacebookCallbackManager;
    private final GoogleSignInHelper mGoogleSignInHelper;

    public ContinueWithManager(Activity activity) {
        mActivity = activity;
        mGoogleSignInHelper = new GoogleSignInHelper(activity);
        mFacebookCallbackManager = CallbackManager.Factory.create();
        // The callback is registered on the LoginManager singleton, so it fires only for results
        // passed to mFacebookCallbackManager from onActivityResult.
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onFacebookSignedIn(loginResult);
            }

            @Override
            public void onCancel() {
                showCancelled();
            }

            @Override
            public void onError(FacebookException error) {
                // An error shows the SDK's message rather than the cancelled text.
                Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The fields every registration carries, whatever the form filled before: the culture and the
     * enrolment in the loyalty programme.
     */
    public static void fillCommonFields(CustomerBody customer, String culture) {
        customer.setCultureName(culture);
        customer.setSignUpForLoyaltyProgram(true);
    }

    public void continueWithFacebook() {
        // Requests the public profile and email read permissions; the outcome arrives later
        // through the activity result and the callback registered in the constructor.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
    }

    public void continueWithGoogle() {
        // The result comes back to the activity with RC_GOOGLE_SIGN_IN, and the screen must pass
        // it to onActivityResult.
        mActivity.startActivityForResult(mGoogleSignInHelper.getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            // A failed task and a cancelled one both end in showCancelled, so the user sees the
            // same message either way.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                onGoogleSignedIn(task.getResult());
            } else {
                showCancelled();
            }
        } else {
            // Every other request code, including Facebook's login, goes here, and the manager
            // then calls onSuccess, onCancel or onError.
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onFacebookSignedIn(LoginResult loginResult) {
        // Facebook tells the name and picture through the profile; the email is left for the form.
        CustomerBody customer = new CustomerBody();
        String photoUrl = null;
        // The profile can be null at this point; the names and photo are then left empty for the
        // form to fill.
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            customer.setFirstName(profile.getFirstName());
            customer.setLastName(profile.getLastName());
            photoUrl = profile.getProfilePictureUri(PHOTO_SIZE, PHOTO_SIZE).toString();
        }
        openSocialSignUp(customer, loginResult.getAccessToken().getToken(), photoUrl, ExternalAuthProviderType.Facebook);
    }

    private void onGoogleSignedIn(GoogleSignInAccount account) {
        CustomerBody customer = new CustomerBody();
        customer.setEmail(account.getEmail());
        customer.setFirstName(account.getGivenName());
        customer.setLastName(account.getFamilyName());
        // A Google account may have no photo, which gives a null URL.
        String photoUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
        // The ID token is the token passed on for Google.
        openSocialSignUp(customer, account.getIdToken(), photoUrl, ExternalAuthProviderType.Google);
    }

    private void openSocialSignUp(CustomerBody customer, String accessToken, String photoUrl, ExternalAuthProviderType provider) {
        // The culture is read from the session each time the form opens, so a language change made
        // since construction is used.
        fillCommonFields(customer, Utils.getCulture(new SessionProvider(mActivity.getApplicationContext())));
        mActivity.startActivity(SocialSignUpActivity.getIntent(mActivity, customer, accessToken, photoUrl, provider));
    }

    private void showCancelled() {
        Toast.makeText(mActivity, R.string.social_sign_in_cancelled, Toast.LENGTH_LONG).show();
    }
}

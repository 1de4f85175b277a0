/*
 * Robolectric tests for creating an account from the continue-with screen, which setUp opens from
 * the application and follows. The email path fills in the sign-up form, while the Google path
 * puts an account in GoogleSignIn and feeds a result back to the continue-with screen. The
 * Facebook path sets a current AccessToken before the button is pressed. Successful paths must
 * start MainActivity and leave a stored token, whose account is then read from the server through
 * the API client. The @After step clears both providers' static sign-in state, so no test inherits
 * another test's account.
 */
package net.lantavel.Activities;

import static net.lantavel.TestApp.await;
import static net.lantavel.TestApp.followStart;
import static net.lantavel.TestApp.nextStarted;
import static net.lantavel.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;
import android.sdk.iclarity.co.uk.sdk.api.models.Customer;
import android.sdk.iclarity.co.uk.sdk.api.models.MarketingChannelType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.TestApp.Answer;
import net.lantavel.Wait;
import net.lantavel.iClarityApi.Account;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.utils.SessionProvider;
import net.lantavel.utils.helper.ActivityPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Creating an account from the continue-with screen: with an email, or with Google or Facebook. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private Application mApp;
    private ContinueWithActivity mContinueWith;

    @Before
    public void setUp() {
        mApp = TestApp.start();
        ActivityPresenter.startContinueWithActivity(mApp);
        mContinueWith = followStart();
    }

    @After
    public void signOutOfTheProviders() {
        // GoogleSignIn's account and Facebook's login are static state that would otherwise carry
        // over into the next test.
        GoogleSignIn.setAccount(null);
        LoginManager.getInstance().logOut();
    }

    /** The member the stored token belongs to, as the server holds them. */
    private Account signedInAccount() {
        // A token must have been stored by the sign-up; the account details below are fetched with
        // that session.
        assertTrue(new SessionProvider(mApp).getAccessToken() != null);
        return await((Answer<Account> result) -> IClarityApiClient.getInstanceForApplication(mApp).getAccountDetails(result)).value;
    }

    /** Google's sign-in screen, opened by the continue-with screen, answers. */
    private void answerGoogleSignIn(int resultCode) {
        // The click starts Google's sign-in activity, which is then taken from the application's
        // queue of started activities.
        mContinueWith.findViewById(R.id.btn_continue_google).performClick();
        // The result goes back to the continue-with screen with the given code and an empty
        // intent; the account itself comes from GoogleSignIn.setAccount.
        shadowOf(mContinueWith).receiveResult(shadowOf(mApp).getNextStartedActivity(), resultCode, new Intent());
    }

    @Test
    public void signUpWithEmailCreatesTheMemberAndOpensTheMainScreen() {
        mContinueWith.findViewById(R.id.btn_create_account).performClick();
        SignUpActivity signUp = followStart();
        type(signUp, R.id.input_email, "nora.blake@example.com");
        type(signUp, R.id.input_password, "Compass31");
        type(signUp, R.id.input_confirm_password, "Compass31");
        ((CheckBox) signUp.findViewById(R.id.notifications_consent)).setChecked(true);

        signUp.findViewById(R.id.btn_signup).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        Account account = signedInAccount();
        assertEquals("nora.blake@example.com", account.getEmail());
        // A ticked notifications consent is expected to appear as the Mobile marketing channel on
        // the account.
        assertTrue(account.toCustomer(new Customer()).MarketingChannelsContains(MarketingChannelType.Mobile));
    }

    @Test
    public void signUpFormRefusesMismatchedPasswordsAndAnAccountThatExists() {
        mContinueWith.findViewById(R.id.btn_create_account).performClick();
        SignUpActivity signUp = followStart();
        type(signUp, R.id.input_email, "owen.tate@example.com");
        type(signUp, R.id.input_password, "Compass31");
        type(signUp, R.id.input_confirm_password, "Compass13");

        signUp.findViewById(R.id.btn_signup).performClick();

        // A mismatched confirmation sets the field's error to the password-match message.
        assertEquals(mApp.getString(R.string.err_msg_password_match),
                ((EditText) signUp.findViewById(R.id.input_confirm_password)).getError().toString());
        // A failing sign-in with the intended password shows that no account was created.
        assertFalse(await((Answer<Auth> result) -> IClarityApiClient.getInstanceForApplication(mApp)
                .signIn("owen.tate@example.com", "Compass31", result)).succeeded);

        // TestApp.EMAIL already has an account, and the confirmation is corrected so that only the
        // server's refusal remains.
        type(signUp, R.id.input_email, TestApp.EMAIL);
        type(signUp, R.id.input_confirm_password, "Compass31");
        signUp.findViewById(R.id.btn_signup).performClick();

        // The server's refusal arrives asynchronously as a toast.
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("An account with the email address " + TestApp.EMAIL + " already exists.", ShadowToast.getTextOfLatestToast());
        // Neither attempt may have started another screen.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void googleSignUpKeepsTheProvidersEmailAndNameAndSignsTheMemberIn() {
        GoogleSignIn.setAccount(new GoogleSignInAccount("ivy.marsh@example.com", "Ivy", "Marsh", "google-token-ivy",
                Uri.parse("https://photos.example.com/ivy.png")));
        answerGoogleSignIn(Activity.RESULT_OK);

        SocialSignUpActivity signUp = followStart();
        EditText email = signUp.findViewById(R.id.input_email);
        assertEquals("ivy.marsh@example.com", email.getText().toString());
        // The provider's email cannot be edited, and no password field is shown for a social
        // sign-up.
        assertFalse(email.isEnabled());
        assertFalse(signUp.findViewById(R.id.input_password).isShown());
        signUp.findViewById(R.id.btn_signup).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        Account account = signedInAccount();
        assertEquals("ivy.marsh@example.com", account.getEmail());
        assertEquals("Ivy Marsh", account.getFirstName() + " " + account.getLastName());
        // The provider's photo URL is kept in the session rather than on the account.
        assertEquals("https://photos.example.com/ivy.png", new SessionProvider(mApp).getSocialPhotoUrl());
    }

    @Test
    public void facebookSignUpAsksForTheEmailItDoesNotGive() {
        // This Facebook token carries no email, so the form leaves the email field editable for
        // the member to fill in.
        AccessToken.setCurrentAccessToken(new AccessToken("facebook-token-leo", "lantavel", "leo"));
        mContinueWith.findViewById(R.id.btn_continue_facebook).performClick();

        SocialSignUpActivity signUp = followStart();
        assertTrue(signUp.findViewById(R.id.input_email).isEnabled());
        type(signUp, R.id.input_email, "leo.grant@example.com");
        signUp.findViewById(R.id.btn_signup).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("leo.grant@example.com", signedInAccount().getEmail());
    }

    @Test
    public void cancelledProviderSignInOpensNothing() {
        // A cancelled Google result produces the cancelled toast.
        answerGoogleSignIn(Activity.RESULT_CANCELED);
        assertEquals(mApp.getString(R.string.social_sign_in_cancelled), ShadowToast.getTextOfLatestToast());

        // Cleared so that the wait below only sees a toast from the Facebook attempt.
        ShadowToast.reset();
        // No Facebook token has been set in this test, and the attempt ends in the same cancelled
        // toast.
        mContinueWith.findViewById(R.id.btn_continue_facebook).performClick();
        Wait.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals(mApp.getString(R.string.social_sign_in_cancelled), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}

/*
 * Drives the sign-in screen the way a member reaches it, through the continue-with screen's email
 * button, against the app's server. Each test types into the fields with TestApp.type, presses a
 * button or Enter, then checks the next started screen, the access token kept by SessionProvider,
 * toasts, field errors or the reset-password dialog. Answers that arrive later, such as toasts and
 * the closing reset dialog, are awaited with Wait.until.
 */
package net.lantavel.Activities;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
import static net.lantavel.TestApp.followStart;
import static net.lantavel.TestApp.nextStarted;
import static net.lantavel.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.Wait;
import net.lantavel.dialogs.ResetPasswordDialog;
import net.lantavel.utils.SessionProvider;
import net.lantavel.utils.helper.ActivityPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in with an email, a forgotten password and the way on to sign-up, from the continue-with screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestApp.start();
    }

    /** The sign-in screen as the continue-with screen's email button opens it. */
    private LoginActivity openLogin() {
        // Each step goes through the real navigation: the continue-with screen is started and
        // followed, then its email button opens the sign-in screen.
        ActivityPresenter.startContinueWithActivity(mApp);
        ContinueWithActivity continueWith = followStart();
        continueWith.findViewById(R.id.btn_continue_email).performClick();
        return followStart();
    }

    @Test
    public void signInOpensTheMainScreenAndKeepsTheToken() {
        LoginActivity login = openLogin();
        type(login, R.id.input_email, TestApp.EMAIL);
        type(login, R.id.input_password, TestApp.PASSWORD);

        login.findViewById(R.id.btn_signin).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A successful sign-in leaves an access token in the session.
        assertNotNull(new SessionProvider(mApp).getAccessToken());
    }

    @Test
    public void refusedSignInShowsTheServersMessageAndStays() {
        LoginActivity login = openLogin();
        // An entry that is not an email address is rejected by the form itself, which puts the
        // email error on the field.
        type(login, R.id.input_email, "anna.price");
        type(login, R.id.input_password, "Wrong99");
        login.findViewById(R.id.btn_signin).performClick();
        assertEquals(mApp.getString(R.string.err_msg_email), ((EditText) login.findViewById(R.id.input_email)).getError().toString());

        type(login, R.id.input_email, TestApp.EMAIL);
        // Pressing Enter on the password field also submits; this time the form is valid, so the
        // wrong password reaches the server.
        login.findViewById(R.id.input_password).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        Wait.until(() -> ShadowToast.getLatestToast() != null);
        // The toast carries the server's refusal message as received.
        assertEquals("The user name or password is incorrect.", ShadowToast.getTextOfLatestToast());
        // A refused sign-in starts no screen and stores no token.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertNull(new SessionProvider(mApp).getAccessToken());
    }

    @Test
    public void aRefusedFormKeepsTheKeyboardResizingTheScreen() {
        LoginActivity login = openLogin();
        type(login, R.id.input_email, "anna.price");
        login.findViewById(R.id.btn_signin).performClick();
        // softInputMode packs several flags together; masking with SOFT_INPUT_MASK_ADJUST isolates
        // the adjust mode, which must still be resize after each refused form.
        assertEquals(SOFT_INPUT_ADJUST_RESIZE, login.getWindow().getAttributes().softInputMode & SOFT_INPUT_MASK_ADJUST);

        type(login, R.id.input_email, TestApp.EMAIL);
        type(login, R.id.input_password, "Harb");
        login.findViewById(R.id.btn_signin).performClick();
        assertEquals(SOFT_INPUT_ADJUST_RESIZE, login.getWindow().getAttributes().softInputMode & SOFT_INPUT_MASK_ADJUST);
    }

    @Test
    public void enterDuringARunningSignInSendsNoSecondRequest() {
        LoginActivity login = openLogin();
        type(login, R.id.input_email, TestApp.EMAIL);
        type(login, R.id.input_password, TestApp.PASSWORD);
        View password = login.findViewById(R.id.input_password);
        // The first Enter starts a sign-in request.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The second Enter arrives while that first request is still running, and the screen must
        // not send it on.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        // Only one main-screen start follows.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A later sign-in's answer comes after any second answer to the screen.
        TestApp.signIn();
        // No further main-screen start is queued, so the second Enter never reached the server.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordSendsTheResetRequest() {
        LoginActivity login = openLogin();
        type(login, R.id.input_email, TestApp.EMAIL);
        login.findViewById(R.id.btn_forgotPassword).performClick();
        // With an email typed, the forgotten-password button opens ResetPasswordDialog with that
        // email already filled in.
        Dialog reset = ShadowDialog.getLatestDialog();
        assertTrue(reset instanceof ResetPasswordDialog);
        assertEquals(TestApp.EMAIL, ((EditText) reset.findViewById(R.id.input_reset_email)).getText().toString());

        reset.findViewById(R.id.btn_reset_send).performClick();

        // The dialog closes once the server accepts the reset request, and the confirmation toast
        // follows.
        Wait.until(() -> !reset.isShowing());
        assertEquals(mApp.getString(R.string.reset_password_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetForAnUnknownEmailShowsTheServersRefusal() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_forgotPassword).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        // Nothing was typed on the sign-in screen here, so the unknown address is typed into the
        // dialog itself.
        type(reset, R.id.input_reset_email, "nobody@example.com");

        reset.findViewById(R.id.btn_reset_send).performClick();

        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No account uses this email address.", ShadowToast.getTextOfLatestToast());
        // After a refusal the dialog stays open with its progress indicator hidden.
        assertTrue(reset.isShowing());
        assertFalse(reset.findViewById(R.id.reset_progress).isShown());
    }

    @Test
    public void signUpIsOneTapAwayAndBackLeadsToContinueWith() {
        LoginActivity login = openLogin();
        // The sign-up button opens SignUpActivity, followed directly from the sign-in screen.
        login.findViewById(R.id.btn_signup).performClick();
        SignUpActivity signUp = followStart();

        signUp.findViewById(R.id.buttonBack).performClick();
        // Going back from sign-up starts the sign-in screen again, and going back from sign-in
        // starts continue-with.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        login.findViewById(R.id.buttonBack).performClick();
        assertEquals(ContinueWithActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

/*
 * Drives the change-password dialog over a bare activity for a member signed in just for the test,
 * typing into its three fields and clicking the change button. The outcome is checked through the
 * dialog staying open or closing, toasts, field errors and sign-in calls made straight through the
 * API client. An empty current password and a mismatched confirmation are refused before any
 * request is sent, while a wrong current password has to go to the server.
 */
package net.lantavel.dialogs;

import static net.lantavel.TestApp.await;
import static net.lantavel.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;
import android.view.View;
import android.widget.EditText;

import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.TestApp.Answer;
import net.lantavel.Wait;
import net.lantavel.iClarityApi.IClarityApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the signed-in member's password, as the membership tab opens the dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordDialogTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestApp.start();
    }

    /**
     * Signs in a new member under the given email before building the dialog, so each test changes
     * the password of its own account.
     */
    private ChangePasswordDialog open(String email) {
        TestApp.signInNewMember(email);
        ChangePasswordDialog dialog = new ChangePasswordDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        return dialog;
    }

    private static void fill(ChangePasswordDialog dialog, String current, String next, String confirm) {
        type(dialog, R.id.input_old_password, current);
        type(dialog, R.id.input_new_password, next);
        type(dialog, R.id.input_confirm_new_password, confirm);
        dialog.findViewById(R.id.btn_change_password).performClick();
    }

    /**
     * Checks credentials through the shared client rather than the dialog; await hands back the
     * callback's Answer, and only its succeeded flag is used.
     */
    private boolean signsIn(String email, String password) {
        return await((Answer<Auth> result) -> IClarityApiClient.getInstanceForApplication(mApp).signIn(email, password, result)).succeeded;
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneNoLonger() {
        ChangePasswordDialog dialog = open("ruth.vale@example.com");

        fill(dialog, TestApp.PASSWORD, "Lighthouse9", "Lighthouse9");

        // The dialog closing marks the server's acceptance, so the toast is read only after that.
        Wait.until(() -> !dialog.isShowing());
        assertEquals(mApp.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(signsIn("ruth.vale@example.com", "Lighthouse9"));
        assertFalse(signsIn("ruth.vale@example.com", TestApp.PASSWORD));
    }

    @Test
    public void emptyCurrentPasswordAndMismatchAreRefusedHereAndAWrongCurrentPasswordByTheServer() {
        ChangePasswordDialog dialog = open("seth.moor@example.com");

        fill(dialog, "", "Lighthouse9", "Lighthouse9");
        assertEquals(mApp.getString(R.string.err_msg_old_password),
                ((EditText) dialog.findViewById(R.id.input_old_password)).getError().toString());
        // Progress staying invisible shows the empty field was refused before any request went
        // out.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.change_password_progress).getVisibility());

        fill(dialog, TestApp.PASSWORD, "Lighthouse9", "Lighthouse8");
        assertEquals(mApp.getString(R.string.err_msg_password_match),
                ((EditText) dialog.findViewById(R.id.input_confirm_new_password)).getError().toString());

        // A well-formed form with the wrong current password passes the local checks, so this
        // refusal has to come back from the server as a toast.
        fill(dialog, "Wrong1234", "Lighthouse9", "Lighthouse9");
        Wait.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals("The request is invalid.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The old password still signs in, so the refused request changed nothing.
        assertTrue(signsIn("seth.moor@example.com", TestApp.PASSWORD));
    }
}

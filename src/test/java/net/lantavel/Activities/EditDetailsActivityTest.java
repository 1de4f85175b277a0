/*
 * Fills in the profile fields for a newly signed-up member, submits them, and reopens the edit
 * screen to check that the server kept each value. open() fetches the account from the API client,
 * blocks until its callback answers, and passes that account in the intent extra the screen reads.
 * Because the second open fetches the account again, its fields show what the server now returns
 * rather than anything the first screen held.
 */
package net.lantavel.Activities;

import static net.lantavel.TestApp.await;
import static net.lantavel.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.TestApp.Answer;
import net.lantavel.Wait;
import net.lantavel.iClarityApi.Account;
import net.lantavel.iClarityApi.IClarityApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Editing the profile, as the membership tab opens the screen with the member's account. */
@RunWith(RobolectricTestRunner.class)
public class EditDetailsActivityTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestApp.start();
    }

    private EditDetailsActivity open() {
        // await hands the callback-style getAccountDetails an Answer and gives back the value it
        // received, so the account is complete before the intent is built.
        Account account = await((Answer<Account> result) -> IClarityApiClient.getInstanceForApplication(mApp).getAccountDetails(result)).value;
        Intent intent = new Intent(mApp, EditDetailsActivity.class).putExtra("CurrentAccount", account);
        // setup() runs create, start and resume, so the fields are filled from the account before
        // any text is typed or read.
        return Robolectric.buildActivity(EditDetailsActivity.class, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void submittedDetailsAreKeptByTheServerAndShownNextTime() {
        TestApp.signInNewMember("hugo.fenn@example.com");
        EditDetailsActivity edit = open();
        type(edit, R.id.input_first_name, "Hugo");
        type(edit, R.id.input_last_name, "Fenn");
        type(edit, R.id.input_city, "York");
        // Clicking the date field opens a DatePickerDialog, which is then confirmed through its
        // positive button.
        edit.findViewById(R.id.input_date_of_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 here appears as 03 in the day-month-year
        // text checked below.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's result reach the date field before the other
        // fields change.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) edit.findViewById(R.id.gender_spinner)).setSelection(0);
        Spinner country = edit.findViewById(R.id.countrySpinner);
        // The country is chosen by its position in the screen's adapter, so the test does not
        // depend on the list's order.
        country.setSelection(edit.countryAdapter.getPosition("Ireland"));
        ((CheckBox) edit.findViewById(R.id.notifications_consent)).setChecked(true);

        edit.findViewById(R.id.buttonSubmit).performClick();

        // Submitting waits on the server, and the screen finishes only after the answer arrives.
        Wait.until(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The screen reports success along with a flag saying the details changed.
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("EDIT_DETAILS_CHANGED", false));
        // The second screen is built from a freshly fetched account, so these checks read what the
        // server stored.
        EditDetailsActivity again = open();
        assertEquals("Hugo", text(again, R.id.input_first_name));
        assertEquals("Fenn", text(again, R.id.input_last_name));
        assertEquals("York", text(again, R.id.input_city));
        assertEquals("05-03-1990", text(again, R.id.input_date_of_birth));
        // Gender position 0, chosen above, must come back displayed as "Male".
        assertEquals("Male", ((Spinner) again.findViewById(R.id.gender_spinner)).getSelectedItem().toString());
        assertEquals("Ireland", ((Spinner) again.findViewById(R.id.countrySpinner)).getSelectedItem());
        assertTrue(((CheckBox) again.findViewById(R.id.notifications_consent)).isChecked());
    }
}

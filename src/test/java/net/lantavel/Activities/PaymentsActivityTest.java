/*
 * Checks the payments screen's order list against the server, signed in as the shared member, as a
 * new member, or as nobody. openPayments starts the screen from a bare host activity through
 * ActivityPresenter. rowsShown waits for the progress view to hide, then builds each row view from
 * the list adapter and joins its description, amount and status with " | ". The paging test
 * creates eleven orders and sees a first page of ten, then ends the session so the next page is
 * refused. After signing in again, it expects the retry on the next scroll to bring the eleventh
 * order.
 */
package net.lantavel.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.lantavel.TestApp.await;

import android.app.Activity;
import android.os.Looper;
import android.sdk.iclarity.co.uk.sdk.IClarity;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;
import android.sdk.iclarity.co.uk.sdk.api.models.InitiatePaymentBody;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.TestApp.Answer;
import net.lantavel.Wait;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.PaymentResponse;
import net.lantavel.utils.helper.ActivityPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The payments screen lists the member's orders from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsActivityTest {

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void paymentsListTheMembersOrders() {
        TestApp.signIn();

        PaymentsActivity payments = openPayments();

        List<String> rows = rowsShown(payments);
        // The member's two orders from before, newest first (orders paid in other tests come first).
        int paid = rows.indexOf("1 × Vineyard tour for two | 45.00 GBP | Paid");
        // If the cancelled row is missing, indexOf gives -1, so paid < -1 fails just as a missing
        // paid row does.
        assertTrue(rows.toString(), paid >= 0 && paid < rows.indexOf("2 × Vineyard tour for two | 90.00 GBP | Cancelled"));
        assertEquals(View.GONE, payments.findViewById(R.id.noOrdersFound).getVisibility());
    }

    @Test
    public void aMemberWithoutOrdersSeesTheEmptyText() {
        // nanoTime makes the email unique, so this member has no orders from earlier runs.
        TestApp.signInNewMember("payer" + System.nanoTime() + "@example.com");

        PaymentsActivity payments = openPayments();

        assertEquals(0, rowsShown(payments).size());
        assertEquals(View.VISIBLE, payments.findViewById(R.id.noOrdersFound).getVisibility());
    }

    @Test
    public void aRefusedRequestShowsTheReason() {
        // Nobody is signed in: the server refuses the orders.
        PaymentsActivity payments = openPayments();

        assertEquals(0, rowsShown(payments).size());
        // The toast shows the server's refusal text unchanged.
        assertEquals("Refresh token has expired. Reauthenticate user using username and password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedNextPageIsAskedForAgainOnTheNextScroll() {
        // A unique member, so only the orders made below exist for it.
        String email = "pages" + System.nanoTime() + "@example.com";
        TestApp.signInNewMember(email);
        IClarityApiClient client = IClarityApiClient.getInstanceForApplication(RuntimeEnvironment.getApplication());
        // Eleven orders, one more than the first page of ten; each await makes sure the order
        // exists before the screen opens.
        for (int i = 0; i < 11; i++)
            await((Answer<PaymentResponse> result) -> client.initiatePayment(new InitiatePaymentBody(7, 1, "CARD"), result));
        PaymentsActivity payments = openPayments();
        assertEquals(10, rowsShown(payments).size());
        // The server ends the session, so the second page is refused; the member signs in again.
        StandInServer server = StandInServer.start();
        // With the access token expired and the refresh token revoked, the next page's request
        // cannot renew the session.
        server.expireAccessToken(IClarity.sessionProvider.getAccessToken());
        server.revokeRefreshToken(IClarity.sessionProvider.getRefreshToken());
        scrollToTheEnd(payments);
        // The refused page leaves the ten rows already shown and reports the reason in a toast.
        assertEquals(10, rowsShown(payments).size());
        assertEquals("Refresh token has expired. Reauthenticate user using username and password", ShadowToast.getTextOfLatestToast());
        // Signing in again through the client stores fresh tokens for the screen's next request.
        await((Answer<Auth> result) -> client.signIn(email, TestApp.PASSWORD, result));

        scrollToTheEnd(payments);

        // The page refused earlier is asked for again on this scroll, adding the eleventh order.
        assertEquals(11, rowsShown(payments).size());
    }

    private static void scrollToTheEnd(PaymentsActivity payments) {
        ListView list = payments.findViewById(R.id.ordersList);
        // Moving to the top first makes the jump to the last row a real scroll, even when the list
        // already sits at the end; each idleFor runs delayed work.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static PaymentsActivity openPayments() {
        // A plain Activity is set up only to act as the screen the presenter starts from.
        ActivityPresenter.startPaymentsActivity(Robolectric.setupActivity(Activity.class));
        return TestApp.followStart();
    }

    /** Waits for the server's answer, and gives each row's description, amount and status. */
    private static List<String> rowsShown(PaymentsActivity payments) {
        Wait.until(() -> payments.findViewById(R.id.progress).getVisibility() == View.GONE);
        ListView list = payments.findViewById(R.id.ordersList);
        List<String> rows = new ArrayList<>();
        // The adapter is null-checked, so a screen without one yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so rows that are off
            // screen can be read too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.orderDescription) + " | " + text(row, R.id.orderAmount) + " | " + text(row, R.id.orderStatus));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

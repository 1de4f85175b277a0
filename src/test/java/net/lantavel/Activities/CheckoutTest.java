package net.lantavel.Activities;

import static net.lantavel.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.TestApp.Answer;
import net.lantavel.Wait;
import net.lantavel.fragments.payments.PaymentFragment;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.Order;
import net.lantavel.iClarityApi.PagedResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Buying an offer: checkout, the payment provider's page and the back-link that completes the
 * order.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestApp.start();
        TestApp.signIn();
    }

    @Test
    public void boughtOfferIsPaidOnThePaymentPageAndCompletedByItsBackLink() throws IOException {
        Button buy = TestApp.openOffer(TestApp.offersTab(), "Vineyard tour for two").getView().findViewById(R.id.get_offer);
        assertEquals(mApp.getString(R.string.btn_buy), buy.getText().toString());
        buy.performClick();

        CheckoutActivity checkout = TestApp.launch(shadowOf(mApp).getNextStartedActivity());
        assertEquals("Vineyard tour for two", text(checkout, R.id.checkout_reward_name));
        assertEquals("Camel Valley Vineyard", text(checkout, R.id.checkout_store_name));
        assertEquals("£45.00", text(checkout, R.id.checkout_money));
        RadioGroup methods = checkout.findViewById(R.id.checkout_payment_methods);
        // The payment methods arrive asynchronously. The second of the two, index 1, is chosen,
        // and the page later names it PayPal.
        Wait.until(() -> methods.getChildCount() == 2);
        methods.getChildAt(1).performClick();
        checkout.findViewById(R.id.checkout_pay).performClick();

        // The payment fragment does not appear at once, so the test waits for it in the checkout
        // container.
        Wait.until(() -> checkout.getSupportFragmentManager().findFragmentById(R.id.checkout_container) != null);
        PaymentFragment payment = (PaymentFragment) checkout.getSupportFragmentManager().findFragmentById(R.id.checkout_container);
        // The page the payment screen posts the body to, as its browser loads it.
        String page = post(payment.getArguments().getString("url_key"), payment.getArguments().getString("body_key"));
        assertTrue(page, page.contains("1 × Vineyard tour for two") && page.contains("Paying by PayPal"));
        // Group 1 captures the whole back-link and group 2 the numeric order ID.
        Matcher payNow = Pattern.compile("href=\"(lantavel://checkout\\?orderId=(\\d+))\"").matcher(page);
        assertTrue(payNow.find());

        WebView browser = payment.getView().findViewById(R.id.browserWebView);
        // True means the client handled the link itself instead of loading it. Handling it
        // finishes checkout and starts the next activity.
        assertTrue(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, payNow.group(1)));
        assertTrue(checkout.isFinishing());
        Intent backLink = shadowOf(mApp).getNextStartedActivity();
        CheckoutComplete complete = TestApp.launch(backLink);

        Wait.until(() -> text(complete, R.id.checkout_complete_title).equals(mApp.getString(R.string.checkout_complete_title)));
        // The order is looked up among the first fifty orders from the API, to confirm that the
        // back-link marked it paid.
        assertEquals("Paid", order(Long.parseLong(payNow.group(2))).getStatus());

        // The same back-link again: the server's refusal.
        CheckoutComplete again = TestApp.launch(backLink);
        // This completes the same order a second time, so the screen shows the server's message
        // under the failure title.
        Wait.until(() -> text(again, R.id.checkout_complete_message).equals("This order is paid already."));
        assertEquals(mApp.getString(R.string.checkout_failed_title), text(again, R.id.checkout_complete_title));
    }

    @Test
    public void leavingThePaymentScreenDestroysItsWebView() {
        TestApp.openOffer(TestApp.offersTab(), "Vineyard tour for two").getView().findViewById(R.id.get_offer).performClick();
        // ActivityController lets the test step the activity through pause, stop and destroy
        // later.
        ActivityController<CheckoutActivity> checkout = Robolectric.buildActivity(CheckoutActivity.class, shadowOf(mApp).getNextStartedActivity()).setup();
        RadioGroup methods = checkout.get().findViewById(R.id.checkout_payment_methods);
        Wait.until(() -> methods.getChildCount() == 2);
        checkout.get().findViewById(R.id.checkout_pay).performClick();
        Wait.until(() -> checkout.get().getSupportFragmentManager().findFragmentById(R.id.checkout_container) != null);
        View payment = checkout.get().getSupportFragmentManager().findFragmentById(R.id.checkout_container).getView();
        WebView browser = payment.findViewById(R.id.browserWebView);

        // The payment screen's back arrow closes the checkout, which Android then destroys.
        payment.findViewById(R.id.buttonBack).performClick();
        assertTrue(checkout.get().isFinishing());
        // Finishing alone does not run onDestroy here, so the lifecycle is stepped through by
        // hand.
        checkout.pause().stop().destroy();

        assertTrue(shadowOf(browser).wasDestroyCalled());
    }

    private Order order(long id) {
        PagedResult<Order> orders = await((Answer<PagedResult<Order>> result) ->
                IClarityApiClient.getInstanceForApplication(mApp).getOrders(1, 50, result)).value;
        // Throws NoSuchElementException if the ID is not in that first page of 50.
        return orders.getData().stream().filter(order -> order.getId() == id).findFirst().get();
    }

    /**
     * Sends the body as UTF-8 in a POST and returns the whole response body. The \A delimiter
     * makes Scanner read the stream as one token.
     */
    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return all.next();
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

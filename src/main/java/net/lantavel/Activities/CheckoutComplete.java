/*
 * Completes an order whose id comes in the back-link Uri stored under PaymentFragment.URI_KEY. It
 * calls placeOrder on the server and then shows a success or failure title and message. A missing
 * link or a missing orderId shows the no-order message without any server call. On success it
 * raises the offers and membership change flags in AppState.
 */
package net.lantavel.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.lantavel.R;
import net.lantavel.fragments.payments.PaymentFragment;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.OrderResponse;
import net.lantavel.utils.AppState;
import net.lantavel.utils.Utils;

/**
 * The end of a checkout: takes the order id from the payment back-link
 * ("<scheme>://checkout?orderId=N"), completes that order on the server and shows the result.
 */
public class CheckoutComplete extends BaseActivity {
    private static final String ORDER_ID_PARAMETER = "orderId";

    private ProgressBar mProgress;
    private TextView mTitle;
    private TextView mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_complete);

        mProgress = findViewById(R.id.checkout_complete_progress);
        mTitle = findViewById(R.id.checkout_complete_title);
        mMessage = findViewById(R.id.checkout_complete_message);
        finishOnClick(R.id.checkout_complete_done);

        Uri backLink = getIntent().getParcelableExtra(PaymentFragment.URI_KEY);
        // getQueryParameter gives null when the parameter is absent; for example,
        // "checkout?orderId=42" gives "42".
        String orderId = backLink != null ? backLink.getQueryParameter(ORDER_ID_PARAMETER) : null;
        if (orderId == null) {
            showResult(false, getString(R.string.checkout_no_order));
            return;
        }
        // The id must be a decimal number; parseLong throws NumberFormatException for any other
        // text.
        placeOrder(Long.parseLong(orderId));
    }

    private void placeOrder(final long orderId) {
        mProgress.setVisibility(View.VISIBLE);
        IClarityApiClient.getInstanceForApplication(this).placeOrder(orderId, new IClarityApiListener<OrderResponse>() {
            @Override
            public void success(OrderResponse orderResponse) {
                // The bought reward and the offer's limits change what both tabs show.
                AppState.offersChange = true;
                // The flags are set before the destroyed check, so they hold even if this screen
                // is gone when the answer arrives.
                AppState.membershipChange = true;
                if (!Utils.isActivityDestroyed(CheckoutComplete.this)) {
                    showResult(true, getString(R.string.checkout_complete_message, orderId));
                }
            }

            @Override
            public void failure(String errorCode, String errorMessage) {
                if (!Utils.isActivityDestroyed(CheckoutComplete.this)) {
                    showResult(false, errorMessage);
                }
            }
        });
    }

    /**
     * Hides the progress in both outcomes; success picks the complete title, and anything else
     * picks the failed title.
     */
    private void showResult(boolean success, String message) {
        mProgress.setVisibility(View.GONE);
        mTitle.setText(success ? R.string.checkout_complete_title : R.string.checkout_failed_title);
        mMessage.setText(message);
    }
}

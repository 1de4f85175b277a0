/*
 * Exposes the order id and status that the SDK returns when an order's payment is completed.
 */
package net.lantavel.iClarityApi;

import android.sdk.iclarity.co.uk.sdk.api.models.CompletePayment;

/**
 * The outcome of completing an order's payment.
 */
public class OrderResponse {

    private final CompletePayment mPayment;

    public OrderResponse(CompletePayment payment) {
        mPayment = payment;
    }

    public long getOrderId() {
        return mPayment.getOrderId();
    }

    public String getStatus() {
        return mPayment.getStatus();
    }
}

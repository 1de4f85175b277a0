package net.lantavel.iClarityApi;

import android.sdk.iclarity.co.uk.sdk.api.models.InitiatePayment;

/**
 * A started payment: the order it pays for, and the payment page to post the body to.
 */
public class PaymentResponse {

    private final InitiatePayment mPayment;

    public PaymentResponse(InitiatePayment payment) {
        mPayment = payment;
    }

    /**
     * The order this payment is for.
     */
    public long getOrderId() {
        return mPayment.getOrderId();
    }

    public String getUrl() {
        return mPayment.getUrl();
    }

    /**
     * Posted to getUrl as it is. The body is not built here.
     */
    public String getBody() {
        return mPayment.getBody();
    }
}

/*
 * Names the order, the payment method and the transaction reference; the fields are set only in
 * the constructor and have neither getters nor setters.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class CompletePaymentBody {

    private Long orderId;
    private String paymentMethodCode;
    private String transactionReference;

    public CompletePaymentBody(Long orderId, String paymentMethodCode, String transactionReference) {
        this.orderId = orderId;
        this.paymentMethodCode = paymentMethodCode;
        this.transactionReference = transactionReference;
    }
}

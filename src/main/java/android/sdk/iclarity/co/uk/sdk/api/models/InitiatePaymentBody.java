package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * Starts paying for an offer: which offer, how many, and with which payment method.
 */
public class InitiatePaymentBody {

    private long offerId;
    /**
     * quantity is not checked; zero or negative values are not rejected by this class.
     */
    private int quantity;
    private String paymentMethodCode;

    public InitiatePaymentBody(long offerId, int quantity, String paymentMethodCode) {
        this.offerId = offerId;
        this.quantity = quantity;
        this.paymentMethodCode = paymentMethodCode;
    }
}

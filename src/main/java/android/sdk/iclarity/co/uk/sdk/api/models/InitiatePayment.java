package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * A started payment: the order it is for, and the payment page to post the body to.
 */
public class InitiatePayment {

    private long orderId;
    private String url;
    /**
     * Kept as a plain string; nothing in this class parses or alters it.
     */
    private String body;

    public long getOrderId() { return orderId; }

    public String getUrl() { return url; }

    public String getBody() { return body; }
}

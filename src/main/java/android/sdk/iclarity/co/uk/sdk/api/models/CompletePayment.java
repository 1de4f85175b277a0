/*
 * Reports a completed payment's order id and status.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class CompletePayment {

    private long orderId;
    private String status;

    public long getOrderId() { return orderId; }

    public String getStatus() { return status; }
}

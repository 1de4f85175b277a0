/*
 * Read-only view of an SDK payment method: its code and the name shown for it.
 */
package net.lantavel.iClarityApi;

public class PaymentMethod {

    private final android.sdk.iclarity.co.uk.sdk.api.models.PaymentMethod mMethod;

    public PaymentMethod(android.sdk.iclarity.co.uk.sdk.api.models.PaymentMethod method) {
        mMethod = method;
    }

    public String getCode() {
        return mMethod.getCode();
    }

    public String getName() {
        return mMethod.getName();
    }
}

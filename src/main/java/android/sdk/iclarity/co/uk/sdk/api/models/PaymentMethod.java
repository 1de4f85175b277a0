/*
 * A payment method as a code plus a readable name, with getters only.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class PaymentMethod {

    private String code;
    private String name;

    public String getCode() { return code; }

    public String getName() { return name; }
}

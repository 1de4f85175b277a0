/*
 * Read-only view of an SDK retailer's id and name. The public constructor wraps a new, empty SDK
 * retailer.
 */
package net.lantavel.iClarityApi;

public class Retailer {

    private final android.sdk.iclarity.co.uk.sdk.api.models.Retailer mRetailer;

    public Retailer() {
        this(new android.sdk.iclarity.co.uk.sdk.api.models.Retailer());
    }

    Retailer(android.sdk.iclarity.co.uk.sdk.api.models.Retailer retailer) {
        mRetailer = retailer;
    }

    public long getId() {
        return mRetailer.getId();
    }

    public String getName() {
        return mRetailer.getName();
    }
}

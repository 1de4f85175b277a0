/*
 * Read-only view of an SDK address: its first line, postcode, town and country. The constructor is
 * package-private, so only this package creates these views.
 */
package net.lantavel.iClarityApi;

public class Address {

    private final android.sdk.iclarity.co.uk.sdk.api.models.Address mAddress;

    Address(android.sdk.iclarity.co.uk.sdk.api.models.Address address) {
        mAddress = address;
    }

    public String getAddressLine1() {
        return mAddress.getAddressLine1();
    }

    public String getPostcode() {
        return mAddress.getPostcode();
    }

    public String getTown() {
        return mAddress.getTown();
    }

    public String getCountry() {
        return mAddress.getCountry();
    }
}

/*
 * Holds a postal address in read-only fields with getters only; any value the response leaves out
 * reads as null.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class Address {

    private String addressLine1;
    private String postcode;
    private String town;
    private String country;

    public String getAddressLine1() { return addressLine1; }

    public String getPostcode() { return postcode; }

    public String getTown() { return town; }

    public String getCountry() { return country; }
}

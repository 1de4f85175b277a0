/*
 * A retailer's long id and name. Offers and rewards each nest one.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class Retailer {

    private long id;
    private String name;

    public long getId() { return id; }

    public String getName() { return name; }
}

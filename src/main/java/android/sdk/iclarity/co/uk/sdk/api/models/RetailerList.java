/*
 * A page of retailers. PagedList supplies the data list and the total.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class RetailerList extends PagedList<Retailer> {
}

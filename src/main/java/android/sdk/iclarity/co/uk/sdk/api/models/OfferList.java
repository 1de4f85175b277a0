/*
 * Pages of Offer items, inheriting data and totalCount from PagedList unchanged.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class OfferList extends PagedList<Offer> {
}

/*
 * A page of stores: PagedList's paging with Store as its item type.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class StoreList extends PagedList<Store> {
}

/*
 * Four offer sort keys, whose name() strings, such as "Created", serve as text.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public enum OfferSortKey {
    Value, Started, Distance, Created
}

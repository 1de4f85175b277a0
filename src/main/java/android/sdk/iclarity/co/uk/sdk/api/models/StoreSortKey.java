/*
 * The two keys stores can be sorted by, Name and Distance.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public enum StoreSortKey {
    Name, Distance
}

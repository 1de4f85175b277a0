/*
 * Two sort orders, Asc and Desc, as named values.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public enum SortDirection {
    Asc, Desc
}

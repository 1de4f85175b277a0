/*
 * Three place sort keys, returned as name() strings by PointOfInterestSearchCriteria.getSortKey.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public enum PointSortKey {
    Name, Relevance, Distance
}

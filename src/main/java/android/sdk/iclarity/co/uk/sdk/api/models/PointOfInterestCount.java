/*
 * A single long count of places matching a count search.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class PointOfInterestCount {

    private long count;

    public long getCount() { return count; }
}

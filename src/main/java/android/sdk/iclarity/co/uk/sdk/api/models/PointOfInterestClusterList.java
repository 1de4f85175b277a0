package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.List;

/**
 * The places in an area grouped for the map: single places, and clusters whose count is above 1.
 */
public class PointOfInterestClusterList {

    /**
     * Not a PagedList: a cluster answer carries no total count.
     */
    private List<PointOfInterest> data;

    public List<PointOfInterest> getData() { return data; }
}

/*
 * Converts the SDK's cluster list into this package's PointOfInterest wrappers once, at
 * construction, keeping the server's order.
 */
package net.lantavel.iClarityApi;

import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestClusterList;

import java.util.ArrayList;
import java.util.List;

/**
 * The markers for a map area: single places and clusters of places.
 */
public class PoiClusteredResult {

    private final List<PointOfInterest> mPointsOfInterest = new ArrayList<>();

    public PoiClusteredResult(PointOfInterestClusterList clusters) {
        // If the data list is null, the result stays empty, so getPointsOfInterest never returns
        // null.
        if (clusters.getData() != null) {
            for (android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterest poi : clusters.getData())
                mPointsOfInterest.add(new PointOfInterest(poi));
        }
    }

    public List<PointOfInterest> getPointsOfInterest() {
        return mPointsOfInterest;
    }
}

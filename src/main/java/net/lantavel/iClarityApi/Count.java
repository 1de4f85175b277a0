/*
 * Keeps the count of points of interest, read once from the SDK result.
 */
package net.lantavel.iClarityApi;

import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestCount;

public class Count {

    private final long mCount;

    public Count(PointOfInterestCount count) {
        mCount = count.getCount();
    }

    public long getCount() {
        return mCount;
    }
}

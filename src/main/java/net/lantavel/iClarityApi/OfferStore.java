/*
 * Wraps the SDK store behind an offer, giving its name, reference and map location.
 */
package net.lantavel.iClarityApi;

import android.sdk.iclarity.co.uk.sdk.api.models.Location;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterest;
import android.sdk.iclarity.co.uk.sdk.api.models.Store;

/**
 * The store an offer is at.
 */
public class OfferStore {

    private final Store mStore;

    public OfferStore() {
        this(new Store());
    }

    OfferStore(Store store) {
        mStore = store;
    }

    public String getName() {
        return mStore.getName();
    }

    public String getReference() {
        return mStore.getReference();
    }

    /** Where the store is; null when that is not known. */
    public Location getLocation() {
        // Returns a location only when the store has a point of interest with both latitude and
        // longitude set. If any part is missing, the result is null rather than a half-filled
        // Location.
        PointOfInterest poi = mStore.getPointOfInterest();
        if (poi == null || poi.getLatitude() == null || poi.getLongitude() == null)
            return null;
        return new Location(poi.getLatitude(), poi.getLongitude());
    }
}

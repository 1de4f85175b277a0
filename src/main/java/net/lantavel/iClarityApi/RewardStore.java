/*
 * Gives the name and coordinates of the store where a reward can be used.
 */
package net.lantavel.iClarityApi;

import android.sdk.iclarity.co.uk.sdk.api.models.Store;

/**
 * The store a reward can be used at.
 */
public class RewardStore {

    private final Store mStore;

    public RewardStore() {
        this(new Store());
    }

    RewardStore(Store store) {
        mStore = store;
    }

    public String getName() {
        return mStore.getName();
    }

    public Double getLatitude() {
        // Coordinates come from the store's point of interest. When the store has none, both
        // getters return null.
        return mStore.getPointOfInterest() != null ? mStore.getPointOfInterest().getLatitude() : null;
    }

    public Double getLongitude() {
        return mStore.getPointOfInterest() != null ? mStore.getPointOfInterest().getLongitude() : null;
    }
}

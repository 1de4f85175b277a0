package net.lantavel.iClarityApi;

import android.sdk.iclarity.co.uk.sdk.api.models.Store;

/**
 * A store shown among the places.
 */
public class PlaceStore {

    private final Store mStore;

    /**
     * Every getter reads the wrapped SDK store on every call, so they return whatever it holds
     * now.
     */
    public PlaceStore(Store store) {
        mStore = store;
    }

    /** The store's reference, which the API knows it by. */
    public String getId() {
        return mStore.getReference();
    }

    public String getName() {
        return mStore.getName();
    }

    public String getDescription() {
        return mStore.getDescription();
    }

    public String getTelephone() {
        return mStore.getTelephone();
    }

    public String getEmail() {
        return mStore.getEmail();
    }

    /**
     * A new wrapper on each call. Null when the store has no address.
     */
    public Address getAddress() {
        return mStore.getAddress() != null ? new Address(mStore.getAddress()) : null;
    }

    /** The store's place on the map, or null. */
    public PointOfInterest getPointOfInterest() {
        return mStore.getPointOfInterest() != null ? new PointOfInterest(mStore.getPointOfInterest()) : null;
    }
}

package net.lantavel.fragments.nearyou;

import android.os.Bundle;

/**
 * The map of the map screen: one place and the places around it, or all stores of one retailer.
 */
public class PoiMapFragment extends MapFragment {
    /**
     * Each instance sets only one of these two keys.
     */
    private static final String POI_ID = "net.lantavel.POI_ID";
    private static final String RETAILER_ID = "net.lantavel.RETAILER_ID";

    public static PoiMapFragment newInstance(long poiId) {
        PoiMapFragment fragment = new PoiMapFragment();
        Bundle args = new Bundle();
        args.putLong(POI_ID, poiId);
        fragment.setArguments(args);
        return fragment;
    }

    public static PoiMapFragment newInstanceForRetailer(long retailerId) {
        PoiMapFragment fragment = new PoiMapFragment();
        Bundle args = new Bundle();
        args.putLong(RETAILER_ID, retailerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupMap(boolean isLocationAccessible, boolean initialSetup) {
        // Later setups, such as a change in location access, change nothing here.
        if (!initialSetup) {
            return;
        }
        // The place's load itself turns on loading the area in view once the place is shown; the
        // retailer's stores stay the only markers.
        if (getArguments().containsKey(RETAILER_ID)) {
            loadPointsOfInterestByRetailer(getArguments().getLong(RETAILER_ID), null);
        } else {
            loadPointOfInterest(getArguments().getLong(POI_ID));
        }
    }
}

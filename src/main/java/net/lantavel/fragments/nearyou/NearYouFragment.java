package net.lantavel.fragments.nearyou;

import android.location.Location;

import net.lantavel.Activities.MainActivity;
import net.lantavel.filter.FilterManager;

/**
 * The map of the "near you" tab: it opens on the country, loads the places of whatever area is in
 * view, moves to the user once the first location fix comes, and shows only the places of the
 * labels picked in the offers filter.
 */
public class NearYouFragment extends MapFragment {
    /**
     * Street-level zoom used when moving to the user's first fix.
     */
    private static final float USER_LOCATION_ZOOM = 14f;

    /**
     * True from the first map setup until the view is destroyed. Before that, places asked for are
     * held in mPendingPoiId.
     */
    private boolean mMapReady = false;
    /**
     * Only the latest place is kept. A second request before the map is ready replaces the first.
     */
    private Long mPendingPoiId = null;

    @Override
    protected void setupMap(boolean isLocationAccessible, boolean initialSetup) {
        if (initialSetup) {
            mMapReady = true;
            if (mPendingPoiId != null) {
                // A place asked for before the map was ready is shown instead of the country; its
                // load turns on loading the area in view once the place is shown.
                long poiId = mPendingPoiId;
                mPendingPoiId = null;
                super.loadPointOfInterest(poiId);
                return;
            }
            enableViewportChangeLoading();
            positionMapViewport(false);
        }
        // This runs on every setup, not only the first, so access granted later still subscribes
        // to a fix.
        if (isLocationAccessible) {
            subscribeSingleLocationUpdate();
        }
    }

    @Override
    protected void onLocationFirstAppear(final Location location) {
        // A null fix leaves the camera where it is.
        if (location != null) {
            animateCameraToLocation(location.getLatitude(), location.getLongitude(), USER_LOCATION_ZOOM);
        }
    }

    /**
     * Shows one place; until the map is ready the place is kept and shown once it is.
     */
    @Override
    public void loadPointOfInterest(final long id) {
        if (mMapReady) {
            super.loadPointOfInterest(id);
        } else {
            mPendingPoiId = id;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is gone, places are held again until the next map setup.
        mMapReady = false;
    }

    /**
     * The ids of the labels picked in the saved offers filter, or null (no label filter) when none
     * is picked.
     */
    @Override
    protected Integer[] getLabels() {
        // Outside MainActivity, or without a FilterManager, no label filter applies.
        if (!(getActivity() instanceof MainActivity)) {
            return null;
        }
        FilterManager filterManager = ((MainActivity) getActivity()).getFilterManager();
        if (filterManager == null) {
            return null;
        }
        return filterManager.getFilterData().getSelectedLabelIds();
    }
}

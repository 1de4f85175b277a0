// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps): a marker on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    /** Stand-in glue: the map that owns the marker and shows its info window. */
    public interface Owner {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);

        void remove(Marker marker);
    }

    private final Owner mOwner;
    private final LatLng mPosition;

    public Marker(Owner owner, LatLng position) {
        mOwner = owner;
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void showInfoWindow() {
        mOwner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        mOwner.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mOwner.isInfoWindowShown(this);
    }

    public void remove() {
        mOwner.remove(this);
    }
}

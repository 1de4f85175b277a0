package net.lantavel.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the markers of a list of items on a map: each item is drawn by the renderer, and a click
 * on its marker is reported as a cluster click or an item click.
 */
public class MarkerManager<T> implements GoogleMap.OnMarkerClickListener {

    /**
     * Draws items as markers and tells clusters from single items.
     */
    public interface Renderer<T> {
        MarkerOptions getMarkerOptions(T item);

        boolean isCluster(T item);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(Marker marker, T item);

        void onClusterItemClick(Marker marker, T item);
    }

    private final GoogleMap mMap;
    private final Renderer<T> mRenderer;
    /**
     * Every marker added is kept here until clear(). The bounds and the click lookups come from
     * this map.
     */
    private final Map<Marker, T> mMarkerMap = new HashMap<>();
    private OnItemClickListener<T> mOnItemClickListener;
    private Marker mLastOpenedMarker;

    public MarkerManager(GoogleMap map, Renderer<T> renderer) {
        mMap = map;
        mRenderer = renderer;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Removes the markers from the map and forgets them and the opened marker. The items
     * themselves are not changed.
     */
    public void clear() {
        for (Marker marker : mMarkerMap.keySet()) {
            marker.remove();
        }
        mMarkerMap.clear();
        mLastOpenedMarker = null;
    }

    public void add(List<T> items) {
        for (T item : items) {
            add(item);
        }
    }

    public Marker add(T item) {
        // The renderer draws the icon when the marker is added. A logo cached later shows only if
        // the item is added again.
        Marker marker = mMap.addMarker(mRenderer.getMarkerOptions(item));
        mMarkerMap.put(marker, item);
        return marker;
    }

    /**
     * The item of a marker, or null for a marker this manager does not keep.
     */
    public T get(Marker marker) {
        return mMarkerMap.get(marker);
    }

    /**
     * Returns the live map, not a copy, so changes to it change what this manager keeps.
     */
    public Map<Marker, T> getMarkerMap() {
        return mMarkerMap;
    }

    /**
     * Only the two checks below read this field; clear() resets it.
     */
    public void setLastOpenedMarker(Marker marker) {
        mLastOpenedMarker = marker;
    }

    /**
     * The rectangle around all markers, or null when there are none.
     */
    public LatLngBounds getMarkersBounds() {
        // LatLngBounds.Builder.build() throws when no point was included, so an empty map returns
        // null instead.
        if (mMarkerMap.isEmpty()) {
            return null;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (Marker marker : mMarkerMap.keySet()) {
            builder.include(marker.getPosition());
        }
        return builder.build();
    }

    public boolean isInfoWindowVisible() {
        return mLastOpenedMarker != null && mLastOpenedMarker.isInfoWindowShown();
    }

    /**
     * Whether the last opened marker is inside the visible part of the map.
     */
    public boolean isMarkerInVisibleRegion() {
        return mLastOpenedMarker != null
                && mMap.getProjection().getVisibleRegion().latLngBounds.contains(mLastOpenedMarker.getPosition());
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = mMarkerMap.get(marker);
        // Returning false lets the map run its default for unknown markers or when no listener is
        // set: it centres the marker and opens its window.
        if (item == null || mOnItemClickListener == null) {
            return false;
        }
        if (mRenderer.isCluster(item)) {
            mOnItemClickListener.onClusterItemClick(marker, item);
        } else {
            mOnItemClickListener.onItemClick(marker, item);
        }
        // Returning true stops the map's default, so the listener has to open the window or move
        // the camera itself.
        return true;
    }
}

/*
 * Loads the map's regions from the API into a list, offers them to the region filter dialog as
 * tree items and, when one is selected, animates the camera so its outline fits the screen. The
 * listener learns after each load whether any region exists. destroy() drops the map and the
 * listener: a load that answers later is ignored, and a selection change then only records the id.
 */
package net.lantavel.fragments.nearyou;

import android.content.Context;
import android.sdk.iclarity.co.uk.sdk.api.models.GeoPoint;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import net.lantavel.dialogs.TreeFilterDialog;
import net.lantavel.iClarityApi.GeoShape;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;

/**
 * The map's regions (geo shapes): loads them, keeps the selected one and moves the camera to it.
 * The camera move is what makes the map load the places of the region.
 */
public class GeoShapeManager {

    public interface GeoShapeManagerListener {
        void onGeoShapesLoaded(boolean hasGeoShapes);
    }

    private final Context mContext;
    private final IClarityApiClient mApi;
    /**
     * Replaced as a whole by each successful load; read by getGeoShapes and getBounds.
     */
    private final List<GeoShape> mGeoShapes = new ArrayList<>();
    private GoogleMap mMap;
    private GeoShapeManagerListener mListener;
    /**
     * Null means no region is selected.
     */
    private Long mSelectedGeoShapeId;

    public GeoShapeManager(Context context, GoogleMap map, GeoShapeManagerListener listener) {
        mContext = context;
        mMap = map;
        mListener = listener;
        mApi = IClarityApiClient.getInstanceForApplication(context);
    }

    public void loadGeoShapes() {
        mApi.getGeoShapes(null, null, new IClarityApiListener<List<GeoShape>>() {
            @Override
            public void success(List<GeoShape> geoShapes) {
                // After destroy the answer is dropped and the previous list is kept.
                if (mListener == null) {
                    return;
                }
                mGeoShapes.clear();
                // A null answer counts as no regions.
                if (geoShapes != null) {
                    mGeoShapes.addAll(geoShapes);
                }
                // True only when at least one region came back; a failed load reports false too.
                mListener.onGeoShapesLoaded(!mGeoShapes.isEmpty());
            }

            @Override
            public void failure(String code, String message) {
                if (mListener != null) {
                    mListener.onGeoShapesLoaded(false);
                }
            }
        });
    }

    /**
     * The regions as items of the region filter dialog.
     */
    public List<TreeFilterDialog.TreeItem> getGeoShapes() {
        List<TreeFilterDialog.TreeItem> items = new ArrayList<>();
        for (GeoShape geoShape : mGeoShapes) {
            items.add(new GeoShapeItem(geoShape));
        }
        return items;
    }

    public Long getSelectedGeoShapeId() {
        return mSelectedGeoShapeId;
    }

    /**
     * Selects a region (null clears it) and moves the camera: to the region, or, when cleared, to
     * where it is, so the map loads again without the region.
     */
    public void updateSelectedGeoShapeId(Long geoShapeId) {
        mSelectedGeoShapeId = geoShapeId;
        if (mMap == null) {
            return;
        }
        LatLngBounds bounds = geoShapeId == null ? null : getBounds(geoShapeId);
        if (bounds == null) {
            // Animating to the current target leaves the view in place but still counts as a
            // camera move; this path also covers an id with no region or with no points.
            mMap.animateCamera(CameraUpdateFactory.newLatLng(mMap.getCameraPosition().target));
            return;
        }
        // This overload of newLatLngBounds takes the screen size, so it works before the map has
        // been laid out; the padding is a tenth of the screen height on each side, e.g. 200 px on
        // a 2000 px high screen.
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, displayMetrics.widthPixels,
                displayMetrics.heightPixels, (int) (displayMetrics.heightPixels * 0.1)));
    }

    private LatLngBounds getBounds(long geoShapeId) {
        for (GeoShape geoShape : mGeoShapes) {
            // The first region with this id and at least one point is used; a region whose points
            // are null or empty gives null bounds.
            if (geoShape.getId() == geoShapeId && geoShape.getPoints() != null && !geoShape.getPoints().isEmpty()) {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (GeoPoint point : geoShape.getPoints()) {
                    builder.include(new LatLng(point.getLatitude(), point.getLongitude()));
                }
                // The bounds span every point of the outline, so the whole region fits in view.
                return builder.build();
            }
        }
        return null;
    }

    public void destroy() {
        mMap = null;
        mListener = null;
    }

    private static class GeoShapeItem implements TreeFilterDialog.TreeItem {
        private final GeoShape mGeoShape;

        GeoShapeItem(GeoShape geoShape) {
            mGeoShape = geoShape;
        }

        @Override
        public String getId() {
            // The dialog works with text ids, so the numeric id is turned into a string; a region
            // with no parent gets a null parent id and sits at the top level.
            return String.valueOf(mGeoShape.getId());
        }

        @Override
        public String getName() {
            return mGeoShape.getName();
        }

        @Override
        public String getParentId() {
            return mGeoShape.getParentId() == null ? null : String.valueOf(mGeoShape.getParentId());
        }
    }
}

package net.lantavel.map;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.PointOfInterest;
import net.lantavel.utils.MapWrapperLayout;

/**
 * Info window of the clicked place. The markers carry only a few fields, so the place's details are
 * fetched when it is clicked; the window shows what the marker has until they arrive, then is
 * drawn again with them. The details are kept as the "received" point of interest, which the
 * window's actions use.
 */
public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final IClarityApiClient mApi;
    private final MapWrapperLayout mMapWrapperLayout;
    private final InfoWindowViewHolder mViewHolder;
    private PointOfInterest mClickedPointOfInterest;
    private PointOfInterest mReceivedPointOfInterest;
    private Marker mMarker;

    public InfoWindowAdapter(Context context, IClarityApiClient api, MapWrapperLayout mapWrapperLayout) {
        mApi = api;
        mMapWrapperLayout = mapWrapperLayout;
        mViewHolder = new InfoWindowViewHolder(context);
    }

    public void setInfoWindowClickListener(InfoWindowViewHolder.InfoWindowClickListener listener) {
        mViewHolder.setInfoWindowClickListener(listener);
    }

    /**
     * Until the first call, getInfoWindow returns null and the map shows its default window.
     */
    public void setClickedPointOfInterest(final PointOfInterest pointOfInterest) {
        mClickedPointOfInterest = pointOfInterest;
        // Cleared so that neither the window nor its actions use the details of the previous
        // place.
        mReceivedPointOfInterest = null;
        mApi.getPointOfInterest(pointOfInterest.getId(), false, new IClarityApiListener<PointOfInterest>() {
            @Override
            public void success(PointOfInterest result) {
                // A later click may have replaced the place meanwhile.
                if (mClickedPointOfInterest != pointOfInterest) {
                    return;
                }
                mReceivedPointOfInterest = result;
                // Calling showInfoWindow again makes the map ask getInfoWindow for a new view,
                // which now has the details. A closed window stays closed.
                if (mMarker != null && mMarker.isInfoWindowShown()) {
                    mMarker.showInfoWindow();
                }
            }

            @Override
            public void failure(String code, String message) {
            }
        });
    }

    /**
     * The details of the clicked place, or null until they have arrived.
     */
    public PointOfInterest getReceivedPointOfInterest() {
        return mReceivedPointOfInterest;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Uses the details once they have arrived, otherwise the fields the marker carries.
        PointOfInterest shown = mReceivedPointOfInterest != null ? mReceivedPointOfInterest : mClickedPointOfInterest;
        if (shown == null) {
            return null;
        }
        mMarker = marker;
        mViewHolder.bind(marker, shown);
        // MapWrapperLayout needs this marker and view to pass touches on to the window's actions.
        mMapWrapperLayout.setMarkerWithInfoWindow(marker, mViewHolder.getView());
        return mViewHolder.getView();
    }

    /**
     * The map calls this only when getInfoWindow returns null, and it then falls back to its
     * default window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}

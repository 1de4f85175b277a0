package net.lantavel.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout around the map that makes the buttons of an open info window clickable: the map only draws
 * the window, so each touch is also handed to the window's view, moved into its coordinates. The
 * window sits above its marker, whose height is the bottom offset given to init.
 */
public class MapWrapperLayout extends RelativeLayout {
    private GoogleMap mMap;
    private int mBottomOffsetPixels;
    private Marker mMarker;
    private View mInfoWindow;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until this is called mMap is null, so no touch reaches an info window.
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        mMap = map;
        mBottomOffsetPixels = bottomOffsetPixels;
    }

    /**
     * Called by the info window adapter each time it hands the map a window for a marker.
     */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        mMarker = marker;
        mInfoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (mMap != null && mMarker != null && mInfoWindow != null && mMarker.isInfoWindowShown()) {
            // Maps the touch into the window's coordinates: the window is centred on the marker's
            // screen point with its bottom mBottomOffsetPixels above it. Example: marker at (500,
            // 800), window 200x100, offset 40, touch at (450, 700) gives (50, 40) in the window.
            Point point = mMap.getProjection().toScreenLocation(mMarker.getPosition());
            MotionEvent copy = MotionEvent.obtain(ev);
            copy.offsetLocation(-point.x + (mInfoWindow.getWidth() / 2f),
                    -point.y + mInfoWindow.getHeight() + mBottomOffsetPixels);
            handled = mInfoWindow.dispatchTouchEvent(copy);
            // The copy comes from the event pool and goes back to it; ev itself is left unchanged
            // for the map.
            copy.recycle();
        }
        // A touch the window consumes never reaches the map.
        return handled || super.dispatchTouchEvent(ev);
    }
}

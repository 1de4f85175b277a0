// Stand-in for com.google.android.gms.maps.Projection (Google Play services maps): converts between the
// map's Web Mercator plane (256 dp tiles, doubled each zoom level) and the pixels of the map view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Unlike the real Projection, this stub has no fromScreenLocation and ignores bearing and tilt, so
 * the map is always flat and north-up.
 */
public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final double mCenterX;
    private final double mCenterY;
    private final int mWidth;
    private final int mHeight;
    private final double mWorldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCenterX = x(camera.target.longitude);
        mCenterY = y(camera.target.latitude);
        mWidth = width;
        mHeight = height;
        mWorldSize = worldSize(camera.zoom, density);
    }

    /**
     * The edges are clamped to the world's edges, so these bounds never cross the 180th meridian,
     * while the real map repeats sideways and can report bounds that do.
     */
    public VisibleRegion getVisibleRegion() {
        double halfWidth = mWidth / 2.0 / mWorldSize;
        double halfHeight = mHeight / 2.0 / mWorldSize;
        LatLng southwest = new LatLng(latitude(Math.min(1, mCenterY + halfHeight)), longitude(Math.max(0, mCenterX - halfWidth)));
        LatLng northeast = new LatLng(latitude(Math.max(0, mCenterY - halfHeight)), longitude(Math.min(0.9999999, mCenterX + halfWidth)));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round((x(location.longitude) - mCenterX) * mWorldSize + mWidth / 2.0),
                (int) Math.round((y(location.latitude) - mCenterY) * mWorldSize + mHeight / 2.0));
    }

    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}

// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps): a camera move that
// GoogleMap applies (a new target, a new zoom, or a rectangle to fit).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng mTarget;
    final Float mZoom;
    final LatLngBounds mBounds;
    final int mWidth;
    final int mHeight;
    final int mPadding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int width, int height, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
    }
}

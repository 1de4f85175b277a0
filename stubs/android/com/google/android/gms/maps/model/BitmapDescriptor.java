// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps): a marker image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** Stand-in glue: the renderer (GoogleMap) reads the image to draw and hit-test the marker. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}

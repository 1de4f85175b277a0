// Stand-in for com.google.android.gms.maps.GoogleMap (the map renderer of Google Play services). It keeps its
// markers and camera, works out the visible region from the camera and the size of its view, draws the
// markers and the open info window, and fires the camera, marker and info-window listeners: a camera
// change after each move (on the main looper, once per burst of moves, as the real map reports the end
// of a movement), a marker click for a tap on a marker's image, and the info-window adapter when a
// window opens.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final Map<Marker, Bitmap> mIcons = new HashMap<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Marker.Owner mOwner = new MarkerOwner();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private Marker mInfoWindowMarker;
    private View mInfoWindowView;
    private boolean mCameraChangePending;

    GoogleMap(View view) {
        mView = view;
    }

    /**
     * The type is only stored: draw paints the same plain ground for every type, where the real
     * map renders each type's own tiles.
     */
    public void setMapType(int type) {
        mMapType = type;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // As the real map: the my-location layer needs a location permission.
        if (enabled && ContextCompat.checkSelfPermission(mView.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mView.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        // The flag is only recorded. No my-location dot or button is drawn here, while the real
        // map shows both once the layer is on.
        mMyLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, width(), height(), density());
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = apply(update);
        onCameraMoved();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // The move is applied at once; the callback hears of its end on the main looper.
        moveCamera(update);
        // durationMs is ignored, and onCancel is never called here even when a later move takes
        // over. The real map cancels an animation that another camera update interrupts.
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public Marker addMarker(MarkerOptions options) {
        // Only the options' position and icon are read. The real map also applies their title,
        // anchor, visibility and other settings, and shows a default pin where this draws a red
        // circle 16 dp wide.
        Marker marker = new Marker(mOwner, options.getPosition());
        mMarkers.add(marker);
        if (options.getIcon() != null) {
            mIcons.put(marker, options.getIcon().getBitmap());
        }
        mView.invalidate();
        return marker;
    }

    private CameraPosition apply(CameraUpdate update) {
        LatLng target = update.mTarget != null ? update.mTarget : mCamera.target;
        float zoom = update.mZoom != null ? update.mZoom : mCamera.zoom;
        if (update.mBounds != null) {
            LatLngBounds bounds = update.mBounds;
            double west = Projection.x(bounds.southwest.longitude);
            double dx = Projection.x(bounds.northeast.longitude) - west;
            if (dx < 0) {
                dx += 1;
            }
            double north = Projection.y(bounds.northeast.latitude);
            double dy = Projection.y(bounds.southwest.latitude) - north;
            double tile = Projection.worldSize(0, density());
            double fit = MAX_ZOOM;
            if (dx > 0) {
                fit = Math.min(fit, log2(Math.max(1, update.mWidth - 2 * update.mPadding) / (dx * tile)));
            }
            if (dy > 0) {
                fit = Math.min(fit, log2(Math.max(1, update.mHeight - 2 * update.mPadding) / (dy * tile)));
            }
            zoom = (float) fit;
            double centerX = west + dx / 2;
            target = new LatLng(Projection.latitude(north + dy / 2), Projection.longitude(centerX >= 1 ? centerX - 1 : centerX));
        }
        return new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private void onCameraMoved() {
        mView.invalidate();
        if (mCameraChangePending) {
            return;
        }
        mCameraChangePending = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCameraChangePending = false;
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(mCamera);
                }
            }
        });
    }

    private int width() {
        return mView.getWidth() > 0 ? mView.getWidth() : mView.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return mView.getHeight() > 0 ? mView.getHeight() : mView.getResources().getDisplayMetrics().heightPixels;
    }

    private float density() {
        return mView.getResources().getDisplayMetrics().density;
    }

    /** The rectangle a marker's image covers on screen: anchored at its bottom centre, as the real default. */
    private Rect iconRect(Marker marker, Projection projection) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = mIcons.get(marker);
        int width = icon != null ? icon.getWidth() : (int) (16 * density());
        int height = icon != null ? icon.getHeight() : (int) (16 * density());
        return new Rect(point.x - width / 2, point.y - height, point.x + width - width / 2, point.y);
    }

    /** Called by the map view to draw the map: a plain ground, the markers and the open info window. */
    void draw(Canvas canvas) {
        // Only a flat colour is drawn for the ground, with no tiles, roads or labels as the real
        // map shows.
        canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE4));
        Projection projection = getProjection();
        for (Marker marker : mMarkers) {
            Rect rect = iconRect(marker, projection);
            Bitmap icon = mIcons.get(marker);
            if (icon != null) {
                canvas.drawBitmap(icon, rect.left, rect.top, mPaint);
            } else {
                mPaint.setColor(Color.RED);
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2f, mPaint);
            }
        }
        if (mInfoWindowMarker != null && mInfoWindowView != null) {
            Rect rect = iconRect(mInfoWindowMarker, projection);
            canvas.save();
            canvas.translate(rect.centerX() - mInfoWindowView.getWidth() / 2f, rect.top - mInfoWindowView.getHeight());
            mInfoWindowView.draw(canvas);
            canvas.restore();
        }
    }

    /** Called by the map view for a tap: a marker under it is clicked, a tap elsewhere closes the info window. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            if (iconRect(marker, projection).contains((int) x, (int) y)) {
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    // The default of the real map: open the marker's info window and centre it.
                    marker.showInfoWindow();
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        if (mInfoWindowMarker != null) {
            mInfoWindowMarker.hideInfoWindow();
        }
    }

    private class MarkerOwner implements Marker.Owner {
        @Override
        public void showInfoWindow(Marker marker) {
            if (!mMarkers.contains(marker)) {
                return;
            }
            View view = null;
            if (mInfoWindowAdapter != null) {
                view = mInfoWindowAdapter.getInfoWindow(marker);
                if (view == null) {
                    view = mInfoWindowAdapter.getInfoContents(marker);
                }
            }
            // A marker without title has no default window, so nothing opens without an adapter's view.
            if (view == null) {
                return;
            }
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            mInfoWindowMarker = marker;
            mInfoWindowView = view;
            mView.invalidate();
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker.equals(mInfoWindowMarker)) {
                mInfoWindowMarker = null;
                mInfoWindowView = null;
                mView.invalidate();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker.equals(mInfoWindowMarker);
        }

        @Override
        public void remove(Marker marker) {
            hideInfoWindow(marker);
            mMarkers.remove(marker);
            mIcons.remove(marker);
            mView.invalidate();
        }
    }
}

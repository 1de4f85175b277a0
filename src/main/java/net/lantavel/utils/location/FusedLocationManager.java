package net.lantavel.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import net.lantavel.utils.helper.PermissionAssistant;

/**
 * Follows the device position through the GPS and network providers together and keeps the
 * newest fix. Each fix is passed on to the listener given at construction.
 */
public class FusedLocationManager implements LocationListener {

    /**
     * Lower bounds passed to each provider: fixes at least 10 s and 10 m apart.
     */
    private static final long MIN_UPDATE_INTERVAL_MS = 10000;
    private static final float MIN_UPDATE_DISTANCE_M = 10f;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final LocationListener mListener;
    private Location mLastLocation;
    private boolean mUpdating = false;

    FusedLocationManager(Context context, LocationListener listener) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mListener = listener;
    }

    /**
     * The newest fix received since updates started, or else the newest fix any provider kept
     * from before; null without the location permission or when no fix is known at all.
     */
    public Location getLastLocation() {
        // A fix already received is returned even without the permission. The providers' cached
        // fixes are read only when the permission is held.
        if (mLastLocation != null || !PermissionAssistant.hasLocationPermission(mContext)) {
            return mLastLocation;
        }
        Location newest = null;
        // Only providers that are switched on are asked. One with no cached fix is skipped.
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Starts listening to every provider the device has, once the location permission is granted.
     * A provider that is switched off starts sending fixes when it is switched on.
     */
    void startUpdates() {
        if (mUpdating || !PermissionAssistant.hasLocationPermission(mContext)) {
            return;
        }
        for (String provider : PROVIDERS) {
            if (mLocationManager.getAllProviders().contains(provider)) {
                // Fixes arrive on the main thread, so mLastLocation is only written there.
                mLocationManager.requestLocationUpdates(provider, MIN_UPDATE_INTERVAL_MS, MIN_UPDATE_DISTANCE_M, this, Looper.getMainLooper());
                // Stays false when the device has neither provider, so a later call tries again.
                mUpdating = true;
            }
        }
    }

    void stopUpdates() {
        if (mUpdating) {
            // One call removes this listener from every provider it was registered with.
            mLocationManager.removeUpdates(this);
            mUpdating = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A network fix that arrives after a more recent GPS fix does not replace it.
        if (mLastLocation != null && location.getTime() < mLastLocation.getTime()) {
            return;
        }
        mLastLocation = location;
        mListener.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

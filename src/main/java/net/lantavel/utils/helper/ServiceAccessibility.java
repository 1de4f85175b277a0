package net.lantavel.utils.helper;

import android.content.Context;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

/**
 * Tells whether device services the app depends on are switched on.
 */
public class ServiceAccessibility {

    /**
     * True when the device's location service is on (whatever the app's permission is).
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A device without a location manager counts as switched off.
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }
}

package net.lantavel.utils.location;

import android.content.Context;
import android.location.Location;
import android.widget.Toast;

import net.lantavel.R;

/**
 * Location checks shared by the screens that send the device position with their requests.
 */
public class UtilLocation {

    /**
     * Tells the user when no position is known, so results that depend on distance are not taken
     * for nearby ones.
     */
    public static void checkForLocationError(Location location, Context context) {
        // Only a missing position warns. A non-null one passes silently, however old its fix.
        if (location == null) {
            Toast.makeText(context, R.string.location_unavailable, Toast.LENGTH_SHORT).show();
        }
    }
}

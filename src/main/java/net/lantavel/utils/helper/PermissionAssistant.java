package net.lantavel.utils.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The location permission: checking it, asking for it, and noticing that it changed while the app
 * was away (for example in the system settings).
 */
public class PermissionAssistant {

    /**
     * MainActivity.onRequestPermissionsResult acts only on this code.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 99;

    private static final String PREFERENCES = "permission_assistant";
    private static final String KEY_LOCATION_GRANTED = "location_granted";

    /**
     * Both are asked for in one request.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static boolean hasLocationPermission(Context context) {
        // Either grant is enough; approximate location counts as having the permission.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks through the activity behind the context, so the answer reaches that activity's
     * onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST_CODE.
     */
    public static void requestLocationPermissions(Context context) {
        Activity activity = findActivity(context);
        if (activity != null) {
            // With no activity behind the context nothing is asked and no result arrives.
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * False until storeCurrentPermissions has recorded a state to compare with.
     */
    public static boolean didPermissionsChange(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The contains check makes the first call false, before any state has been stored.
        return preferences.contains(KEY_LOCATION_GRANTED)
                && preferences.getBoolean(KEY_LOCATION_GRANTED, false) != hasLocationPermission(context);
    }

    public static void storeCurrentPermissions(Context context) {
        // Call after acting on a change, so the next didPermissionsChange compares with the state
        // now.
        getPreferences(context).edit().putBoolean(KEY_LOCATION_GRANTED, hasLocationPermission(context)).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        // The application context gives the same file whichever context the caller passes.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static Activity findActivity(Context context) {
        // Stops at the first context that is not a wrapper, e.g. the application's base context,
        // and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

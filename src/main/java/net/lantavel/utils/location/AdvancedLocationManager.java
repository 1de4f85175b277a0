package net.lantavel.utils.location;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.sdk.iclarity.co.uk.sdk.IClarityAppSettings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import net.lantavel.R;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.utils.helper.ServiceAccessibility;

/**
 * The location of one activity: follows the device position while the activity is started,
 * stores every fix with IClarityAppSettings (where the API requests read it), reports each new
 * one to the server (a failure is only logged), hands single fixes to those who ask, and tells
 * its observers when the location service is switched off or on.
 */
public class AdvancedLocationManager implements LocationListener {

    /**
     * Receives one fix: the newest known one at once, or else the next that arrives.
     */
    public interface OnFirstLocationUpdate {
        void onFirstLocationUpdate(Location location);
    }

    private final FragmentActivity mActivity;
    private final FusedLocationManager mFusedLocationManager;
    private final List<LocationStateObserver> mObservers = new ArrayList<>();
    private final List<OnFirstLocationUpdate> mSingleUpdateSubscribers = new ArrayList<>();

    /**
     * The service state the observers were last told about.
     */
    private boolean mLocationEnabled;

    /**
     * The service state at the last didLocationStateChange call (or at construction).
     */
    private boolean mLocationEnabledAtLastCheck;

    private final BroadcastReceiver mProvidersChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkLocationState();
        }
    };

    /**
     * Adding a lifecycle observer late still delivers the events already passed, so an ON_START is
     * not missed when this is built after the activity started.
     */
    public AdvancedLocationManager(FragmentActivity activity) {
        mActivity = activity;
        mFusedLocationManager = new FusedLocationManager(activity, this);
        // Both start equal, so neither checkLocationState nor the first didLocationStateChange
        // reports a difference that came before construction.
        mLocationEnabled = ServiceAccessibility.isLocationEnabled(activity);
        mLocationEnabledAtLastCheck = mLocationEnabled;

        // Registered for the whole life of the activity, so a switch made while it is in the
        // background is seen too.
        activity.registerReceiver(mProvidersChangedReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START) {
                    mFusedLocationManager.startUpdates();
                    // Stores the last known fix, if any, so API requests have a position before
                    // the first new update.
                    Location location = mFusedLocationManager.getLastLocation();
                    if (location != null) {
                        storeLocation(location);
                    }
                } else if (event == Lifecycle.Event.ON_STOP) {
                    mFusedLocationManager.stopUpdates();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    // Pairs with the registration in the constructor; the lists are emptied so
                    // nobody is called after the activity is gone.
                    mActivity.unregisterReceiver(mProvidersChangedReceiver);
                    mObservers.clear();
                    mSingleUpdateSubscribers.clear();
                }
            }
        });
    }

    public void addObserver(LocationStateObserver observer) {
        // A duplicate is ignored, so each observer is told once per switch.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeObserver(LocationStateObserver observer) {
        mObservers.remove(observer);
    }

    public FusedLocationManager getFusedLocationManager() {
        return mFusedLocationManager;
    }

    /**
     * Hands the subscriber the newest known fix right away, or the next fix when none is known
     * yet. Location updates start here too if the permission was granted after the activity
     * started.
     */
    public void subscribeSingleLocationUpdate(OnFirstLocationUpdate subscriber) {
        // A stopped activity starts its updates again in ON_START.
        if (mActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            mFusedLocationManager.startUpdates();
        }

        Location location = mFusedLocationManager.getLastLocation();
        if (location != null) {
            storeLocation(location);
            // Called at once, inside this call, and not kept as a subscriber.
            subscriber.onFirstLocationUpdate(location);
        } else if (!mSingleUpdateSubscribers.contains(subscriber)) {
            // A duplicate is ignored, so a subscriber gets only one fix.
            mSingleUpdateSubscribers.add(subscriber);
        }
    }

    public void unsubscribeSingleLocationUpdate(OnFirstLocationUpdate subscriber) {
        mSingleUpdateSubscribers.remove(subscriber);
    }

    /**
     * True when the location service was switched off or on since the previous call while nobody
     * was being told (the activity was stopped). The first call compares with the state at
     * construction.
     */
    public boolean didLocationStateChange() {
        boolean enabled = ServiceAccessibility.isLocationEnabled(mActivity);
        boolean changed = enabled != mLocationEnabledAtLastCheck;
        // Stored even when unchanged, so each call compares with the one before.
        mLocationEnabledAtLastCheck = enabled;
        return changed;
    }

    /**
     * Asks the user to switch the location service on, through the system's location settings.
     */
    public void promptLocationResolution(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.location_disabled_prompt)
                .setPositiveButton(R.string.location_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void checkLocationState() {
        boolean enabled = ServiceAccessibility.isLocationEnabled(mActivity);
        // The broadcast comes once for each provider that changes, so repeats of the same state
        // are dropped here.
        if (enabled == mLocationEnabled) {
            return;
        }
        mLocationEnabled = enabled;

        // While the activity is started its screens hear about the switch here, so their next
        // didLocationStateChange must not report it again.
        if (mActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            mLocationEnabledAtLastCheck = enabled;
            // While started, updates are requested again after every switch.
            mFusedLocationManager.startUpdates();
        }

        // A copy, so an observer may remove itself while being told.
        for (LocationStateObserver observer : new ArrayList<>(mObservers)) {
            if (enabled) {
                observer.onLocationEnabled();
            } else {
                observer.onLocationDisabled();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        storeLocation(location);
        // Reported for every fix, before the single-fix subscribers are told.
        IClarityApiClient.getInstanceForApplication(mActivity.getApplicationContext()).reportLocation(location, null);

        List<OnFirstLocationUpdate> subscribers = new ArrayList<>(mSingleUpdateSubscribers);
        // Cleared before the calls, so a subscriber that subscribes again from its callback waits
        // for the next fix.
        mSingleUpdateSubscribers.clear();
        for (OnFirstLocationUpdate subscriber : subscribers) {
            subscriber.onFirstLocationUpdate(location);
        }
    }

    private void storeLocation(Location location) {
        IClarityAppSettings.getInstance().setLocation(location);
    }

    /**
     * Left empty; switching the service off or on is seen through the broadcast instead.
     */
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

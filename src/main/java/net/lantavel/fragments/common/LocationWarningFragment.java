package net.lantavel.fragments.common;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.lantavel.Activities.BaseActivity;
import net.lantavel.R;
import net.lantavel.fragments.permission.locationPermissionNeeded;
import net.lantavel.utils.helper.PermissionAssistant;
import net.lantavel.utils.helper.ServiceAccessibility;
import net.lantavel.utils.location.AdvancedLocationManager;
import net.lantavel.utils.location.LocationStateObserver;

/**
 * Base of the screens whose content depends on the device position. It shows a warning over the
 * content when the location permission is missing (the permission request screen) or the location
 * service is off, and it tells the subclass how the position turns out, once per created view:
 * onLocationFirstAppear with the first fix, or onLocationInaccessible when no fix can come
 * (no permission, service off, or none within LOCATION_TIMEOUT_MS; a fix that comes later is still
 * passed on). Later changes arrive through onLocationDisabled, onLocationEnabled and
 * onLocationPermissionGranted. The host activity must have an AdvancedLocationManager
 * (BaseActivity.shouldInitializeLocationManager).
 */
public abstract class LocationWarningFragment extends Fragment implements LocationStateObserver, AdvancedLocationManager.OnFirstLocationUpdate {

    private static final String PERMISSION_FRAGMENT_TAG = "location_permission_needed";
    /**
     * Five seconds after asking without a fix, the subclass is told no fix can come.
     */
    private static final long LOCATION_TIMEOUT_MS = 5000;

    /**
     * The main looper runs the timeout on the UI thread, alongside the lifecycle callbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mLocationTimeout = new Runnable() {
        @Override
        public void run() {
            deliverInaccessible();
        }
    };

    private View mDisabledWarning;
    private boolean mFirstLocationDelivered;
    private boolean mInaccessibleDelivered;
    private boolean mHadPermission;

    protected abstract void onLocationFirstAppear(Location location);

    protected abstract void onLocationInaccessible();

    /**
     * Sets up the warning inside the subclass's layout: the location_warning view when the layout
     * includes it, otherwise one added to the root (at the top). Call it from onCreateView.
     */
    protected void init(View root) {
        // Reset for each created view, so each view gets its own single answer.
        mFirstLocationDelivered = false;
        mInaccessibleDelivered = false;

        View warning = root.findViewById(R.id.location_warning);
        if (warning == null) {
            ViewGroup rootGroup = (ViewGroup) root;
            warning = LayoutInflater.from(root.getContext()).inflate(R.layout.location_warning, rootGroup, false);
            // In a LinearLayout, index 0 puts the warning at the top. Any other layout gets it
            // appended and places it by its own rules.
            if (rootGroup instanceof LinearLayout) {
                rootGroup.addView(warning, 0);
            } else {
                rootGroup.addView(warning);
            }
        }

        mDisabledWarning = warning.findViewById(R.id.location_disabled_warning);
        mDisabledWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAdvancedLocationManager().promptLocationResolution(getActivity());
            }
        });
    }

    public AdvancedLocationManager getAdvancedLocationManager() {
        // The host must be a BaseActivity, or this cast throws.
        return ((BaseActivity) getActivity()).getAdvLocationManager();
    }

    /**
     * True when the app may read the position and the location service is on.
     */
    public boolean isLocationAccessible() {
        return PermissionAssistant.hasLocationPermission(getContext())
                && ServiceAccessibility.isLocationEnabled(getContext());
    }

    /**
     * Starts following the location state: the warning is brought up to date and, until the first
     * fix has come, a fix is asked for. Runs on every start; calling it again is harmless.
     */
    public void enableLocationWarningUpdate() {
        // Removed again in onStop, so the observer callbacks only arrive while the screen is
        // started.
        getAdvancedLocationManager().addObserver(this);
        // The baseline for onResume's check, so a grant made while the screen was stopped is not
        // reported twice.
        mHadPermission = PermissionAssistant.hasLocationPermission(getContext());
        updateWarning();
        requestFirstLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
        enableLocationWarningUpdate();
    }

    /**
     * The permission answer reaches the activity, so a grant is noticed when this screen comes
     * back to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean hasPermission = PermissionAssistant.hasLocationPermission(getContext());
        // onStart already records the permission. Only a grant made while the screen was paused
        // but not stopped (the permission dialog) is noticed here. After a stop, onStart brings
        // the warning up to date instead.
        if (hasPermission && !mHadPermission) {
            onLocationPermissionGranted();
        }
        mHadPermission = hasPermission;
    }

    @Override
    public void onStop() {
        super.onStop();
        getAdvancedLocationManager().removeObserver(this);
        // The timeout is cancelled on stop. The next onStart asks again if no fix came.
        mHandler.removeCallbacks(mLocationTimeout);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fix still pending is dropped with the view it was meant for.
        getAdvancedLocationManager().unsubscribeSingleLocationUpdate(this);
        mDisabledWarning = null;
    }

    @Override
    public void onLocationDisabled() {
        updateWarning();
    }

    @Override
    public void onLocationEnabled() {
        updateWarning();
        requestFirstLocation();
    }

    public void onLocationPermissionGranted() {
        updateWarning();
        requestFirstLocation();
    }

    /**
     * Each fix asked for (here or by a subclass through the manager) is passed to
     * onLocationFirstAppear.
     */
    @Override
    public void onFirstLocationUpdate(Location location) {
        mHandler.removeCallbacks(mLocationTimeout);
        mFirstLocationDelivered = true;
        // A fix that comes after the fragment is detached is recorded but not passed on.
        if (isAdded()) {
            onLocationFirstAppear(location);
        }
    }

    private void requestFirstLocation() {
        // Once a fix has come, this view never asks again.
        if (mFirstLocationDelivered) {
            return;
        }
        if (isLocationAccessible()) {
            // Removing before posting keeps only one timeout pending and restarts it at five
            // seconds on each request.
            mHandler.removeCallbacks(mLocationTimeout);
            mHandler.postDelayed(mLocationTimeout, LOCATION_TIMEOUT_MS);
            getAdvancedLocationManager().subscribeSingleLocationUpdate(this);
        } else {
            // No permission or service off: the answer is given at once, without waiting for the
            // timeout.
            deliverInaccessible();
        }
    }

    private void deliverInaccessible() {
        // At most once per view, and never after a fix. A timeout that fires after a fix does
        // nothing.
        if (!mInaccessibleDelivered && !mFirstLocationDelivered && isAdded()) {
            mInaccessibleDelivered = true;
            onLocationInaccessible();
        }
    }

    /**
     * Permission missing: the permission request screen. Permission granted but service off: the
     * "location is off" line, which opens the location settings. Otherwise no warning.
     */
    private void updateWarning() {
        // Before init and after onDestroyView there is no warning view to update.
        if (mDisabledWarning == null) {
            return;
        }
        boolean hasPermission = PermissionAssistant.hasLocationPermission(getContext());
        mDisabledWarning.setVisibility(hasPermission && !ServiceAccessibility.isLocationEnabled(getContext())
                ? View.VISIBLE : View.GONE);

        FragmentManager childManager = getChildFragmentManager();
        Fragment permissionFragment = childManager.findFragmentByTag(PERMISSION_FRAGMENT_TAG);
        // Looking up the tag keeps the permission screen from being added twice.
        if (!hasPermission && permissionFragment == null) {
            // Observer callbacks may come after the state is saved. Losing this change is
            // acceptable because onStart runs updateWarning again.
            childManager.beginTransaction()
                    .add(R.id.location_permission_container, new locationPermissionNeeded(), PERMISSION_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        } else if (hasPermission && permissionFragment != null) {
            childManager.beginTransaction().remove(permissionFragment).commitAllowingStateLoss();
        }
    }
}

/*
 * Runs the main screen under Robolectric for a signed-in user who lacks location permission. Its
 * button must ask for fine and coarse location with request code 99. Once the grant is recorded,
 * the result is delivered and the screen resumes, that button must be gone from the layout.
 */
package net.lantavel.fragments.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import net.lantavel.Activities.MainActivity;
import net.lantavel.R;
import net.lantavel.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * Without the location permission the main screen asks for it; once granted the request goes.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPermissionNeededTest {

    @Test
    public void theMissingPermissionIsAskedForAndGoesOnceGranted() {
        TestApp.start();
        TestApp.signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Runs what setup posted to the main looper, so the views read below are in their settled
        // state.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Lantavel needs your location", ((TextView) main.findViewById(R.id.locationPermissionTitle)).getText().toString());
        main.findViewById(R.id.locationPermissionButton).performClick();
        // Robolectric records the request instead of showing a dialog, so the test reads back its
        // code and permissions and answers it itself.
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(99, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                request.requestedPermissions);

        // The user allows it in the system's dialog, which pauses the screen.
        controller.pause();
        // The grant at the application level comes first because a later permission check reads
        // these grants, not the results passed to the callback.
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(99, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        // The button must be null, not merely hidden: findViewById also finds views that are gone,
        // so the button must have left the view tree.
        assertNull(main.findViewById(R.id.locationPermissionButton));
    }
}

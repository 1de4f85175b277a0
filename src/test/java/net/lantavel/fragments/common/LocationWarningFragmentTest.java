/*
 * Checks how the main screen's offers tab depends on the location permission and service, using
 * Robolectric shadows of LocationManager, the application's permissions and the activity's
 * permission requests. Without permission the tab asks for it, and a grant while location is off
 * brings a prompt and a warning instead. With permission and a known fix, offers sorted by
 * distance start with the nearest, and a new fix is sent to the server.
 */
package net.lantavel.fragments.common;

import static net.lantavel.TestApp.followStart;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.sdk.iclarity.co.uk.sdk.api.models.OfferSortKey;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import net.lantavel.Activities.MainActivity;
import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.Wait;
import net.lantavel.filter.FilterData;
import net.lantavel.filter.FilterManager;
import net.lantavel.utils.helper.ActivityPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The offers list and the location: asking for the permission, and using the position once it is known. */
@RunWith(RobolectricTestRunner.class)
public class LocationWarningFragmentTest {

    private Application mApp;
    private LocationManager mLocation;

    @Before
    public void setUp() {
        mApp = TestApp.start();
        // Its shadow is used to switch location off, set the last known fix and simulate new
        // fixes.
        mLocation = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        TestApp.signIn();
    }

    /**
     * Starts the main screen the way the app does and follows the started intent to the activity.
     */
    private MainActivity openMain() {
        ActivityPresenter.startMainActivity(mApp);
        return followStart();
    }

    @Test
    public void withoutPermissionTheOffersAskForItAndAGrantWithLocationOffPromptsToTurnItOn() {
        // Location is off before the screen exists, so the later grant still finds it off.
        shadowOf(mLocation).setLocationEnabled(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(mApp, MainActivity.class)).setup();
        MainActivity main = controller.get();
        TestApp.offersList(main);
        View offersTab = TestApp.tab(main, 2).getView();
        assertEquals(View.GONE, offersTab.findViewById(R.id.location_disabled_warning).getVisibility());
        // texts wraps each text in brackets, so this matches the notice's whole text.
        assertTrue(TestApp.texts(offersTab).contains("[Lantavel needs your location]"));

        offersTab.findViewById(R.id.locationPermissionButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The code is checked because the test hands the same 99 back to
        // onRequestPermissionsResult below.
        assertEquals(99, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // The result is delivered between pause and resume, as when the system's permission dialog
        // covers the activity; the shadow grants first so that checks made while handling the
        // result see the permission.
        controller.pause();
        shadowOf(mApp).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(99, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // Runs the work the result posted, so the prompt is shown before it is read.
        shadowOf(getMainLooper()).idle();

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.location_disabled_prompt), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertFalse(TestApp.texts(offersTab).contains("[Lantavel needs your location]"));
        // The permission notice is gone and the location-off warning shows in its place.
        assertEquals(View.VISIBLE, offersTab.findViewById(R.id.location_disabled_warning).getVisibility());
    }

    @Test
    public void withPermissionAndAFixTheOffersSortedByDistanceStartNearby() {
        // Permission and a last known GPS fix stamped with the current time are in place before
        // the screen starts.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location vineyard = new Location(LocationManager.GPS_PROVIDER);
        vineyard.setLatitude(50.4875);
        vineyard.setLongitude(-4.7417);
        vineyard.setTime(System.currentTimeMillis());
        shadowOf(mLocation).setLastKnownLocation(LocationManager.GPS_PROVIDER, vineyard);
        // Sorting by distance is saved through FilterManager before the screen starts, so the
        // first load already uses it.
        FilterData byDistance = new FilterData();
        byDistance.setOfferSortKey(OfferSortKey.Distance);
        new FilterManager(mApp).updateFilter(byDistance);

        MainActivity main = openMain();

        // The offer nearest the fix's coordinates is expected first.
        assertEquals("Vineyard tour for two", TestApp.offerNames(TestApp.offersList(main)).get(0));
    }

    @Test
    public void eachNewFixIsReportedToTheServer() {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openMain();
        Location harbour = new Location(LocationManager.GPS_PROVIDER);
        harbour.setLatitude(50.1532);
        harbour.setLongitude(-5.0663);
        harbour.setTime(System.currentTimeMillis());

        // A fix arriving while the screen runs must reach the server; the wait matches the
        // report's latitude and longitude as the same Double values set above.
        shadowOf(mLocation).simulateLocation(harbour);

        Wait.until(() -> StandInServer.start().reported("locations").stream()
                .anyMatch(report -> Double.valueOf(50.1532).equals(report.get("latitude")) && Double.valueOf(-5.0663).equals(report.get("longitude"))));
    }
}

/*
 * Checks the main screen's near-you map and the separate map screen against the server's data by
 * reading the rendered map itself. NATIVE graphics mode lets a view be drawn into a bitmap with
 * real pixels. shown compares the pixel just above a place's screen point with the map's plain
 * ground colour, and tap sends a touch down and up at that same point. openNearYou or awaitMap
 * must run first, because they fill mMap and mMapView from the SupportMapFragment inside the
 * screen. tapPlace joins the two: it waits for the marker, taps it and returns the detail intent
 * that the tap started, which tests read for the place's id.
 */
package net.lantavel.fragments.nearyou;

import static net.lantavel.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.List;

import net.lantavel.Activities.MainActivity;
import net.lantavel.Activities.MapActivity;
import net.lantavel.Activities.MarkerInformationActivity;
import net.lantavel.MyApplication;
import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.TestApp.Answer;
import net.lantavel.Wait;
import net.lantavel.filter.FilterData;
import net.lantavel.filter.FilterManager;
import net.lantavel.iClarityApi.FilterLabel;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.Label;
import net.lantavel.iClarityApi.PagedResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The maps (the main screen's "near you" tab and the map screen) against the stand-in server. The
 * map stand-in draws the markers the app puts on it and takes taps: a test looks where a place is
 * and taps there, as a user taps its marker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapFragmentTest {
    // Places of stubs/server/data.json.
    private static final LatLng HARROGATE = new LatLng(53.9935, -1.5418);
    /**
     * Markers are looked for at exactly these points, so the points must match the data closely
     * enough that the pixel markerPoint samples falls on the marker.
     */
    private static final LatLng EDINBURGH = new LatLng(55.9486, -3.2008);
    private static final LatLng VINOTECA_BATH = new LatLng(51.3822, -2.362);
    private static final LatLng BRISTOL = new LatLng(51.4505, -2.597);
    private static final LatLng LONDON = new LatLng(51.5045, -0.0865);
    // The country view shows the places outside Cornwall as one cluster, at their mean position;
    // in the region England, Edinburgh is not one of them.
    private static final LatLng SEVEN_PLACES = new LatLng(52.4345, -2.0724);
    /**
     * Taking Edinburgh out of the seven-place mean gives this point: latitude (7 × 52.4345 −
     * 55.9486) / 6 = 51.8488 and longitude (7 × −2.0724 + 3.2008) / 6 = −1.8843.
     */
    private static final LatLng SIX_PLACES = new LatLng(51.8488, -1.8843);

    private Application mApp;
    private ActivityController<MainActivity> mMain;
    /**
     * Set by the getMapAsync callback in awaitMap and null until then, which is what awaitMap
     * waits on.
     */
    private GoogleMap mMap;
    /**
     * The map fragment's view, which is drawn into bitmaps and sent touches; its width and height
     * bound the pixels that shown may read.
     */
    private View mMapView;

    @Before
    public void setUp() {
        mApp = TestApp.start();
        TestApp.signIn();
    }

    @Test
    public void nearYouShowsTheCountryInClustersAndATappedClusterZoomsIn() {
        openNearYou(SEVEN_PLACES);

        tap(SEVEN_PLACES);

        // Tapping the country cluster must zoom to 7 and centre the camera on the cluster's
        // position.
        assertEquals(7f, mMap.getCameraPosition().zoom, 0.01f);
        assertNear(SEVEN_PLACES, mMap.getCameraPosition().target);
    }

    @Test
    public void tappedPlaceOpensItsDetailWithARouteToIt() {
        openNearYou(SEVEN_PLACES);
        // At zoom 12 on the city, the test expects the place to show as its own marker, not inside
        // a cluster.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BRISTOL, 12));

        Intent detail = tapPlace(BRISTOL);

        MarkerInformationActivity screen = Robolectric.buildActivity(MarkerInformationActivity.class, detail).setup().get();
        Wait.until(() -> screen.findViewById(R.id.navigate_button).getVisibility() == View.VISIBLE);
        assertEquals("Vinoteca Bristol", ((TextView) screen.findViewById(R.id.titleTxt)).getText().toString());
        screen.findViewById(R.id.navigate_button).performClick();
        // The navigate button opens a maps URL whose destination is the place's latitude and
        // longitude.
        assertEquals("http://maps.google.com/maps?daddr=51.4505,-2.597", shadowOf(mApp).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.closeBtn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingTheMapRightAfterATapAndAMoveOpensNothingAndEndsItsLoading() {
        openNearYou(SEVEN_PLACES);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BRISTOL, 12));
        // Waits until the marker is drawn and MyApplication's loading flag has dropped, so the
        // steps below start from an idle map.
        Wait.until(() -> shown(BRISTOL) && !MyApplication.getIsLoading());

        // The user taps a place, moves the map and leaves the screen before either is done.
        tap(BRISTOL);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(EDINBURGH, 12));
        mMain.get().finish();
        shadowOf(Looper.getMainLooper()).idle();
        // After a tap, a move and finish, loading is still raised; destroying the activity must
        // lower it.
        assertTrue(MyApplication.getIsLoading());
        mMain.pause().stop().destroy();

        assertFalse(MyApplication.getIsLoading());
        // Running the looper a second further must still start no detail screen from the tap made
        // before leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void placeShownWhileTheMapLoadsLeavesMovesOfTheMapLoadingPlaces() {
        MainActivity main = (MainActivity) openNearYou(SEVEN_PLACES).getActivity();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BRISTOL, 12));
        Wait.until(() -> shown(BRISTOL) && !MyApplication.getIsLoading());

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(EDINBURGH, 12));
        // Showing place 5, the Bristol place, while the move to Edinburgh is loading must bring
        // the camera there at zoom 21; a later move to London must still load and draw that city's
        // marker.
        main.showPoiOnMap(5);
        Wait.until(() -> mMap.getCameraPosition().zoom == 21f && !MyApplication.getIsLoading());
        assertNear(BRISTOL, mMap.getCameraPosition().target);

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LONDON, 12));
        Wait.until(() -> shown(LONDON));
    }

    @Test
    public void keywordSearchShowsTheMatchingPlaces() {
        MapFragment map = openNearYou(SEVEN_PLACES);

        map.getView().findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.map_search_input)).setText("Vinoteca");
        dialog.findViewById(R.id.map_search_ok).performClick();

        View indicator = map.getView().findViewById(R.id.searchKeywordIndicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // With the keyword set, the marker at London must open place 6.
        assertEquals("6", tapPlace(LONDON).getStringExtra("PLACE_ID_KEY"));

        // Clearing the keyword goes back to the whole country.
        map.getView().findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Vinoteca", ((EditText) dialog.findViewById(R.id.map_search_input)).getText().toString());
        dialog.findViewById(R.id.map_search_clear).performClick();
        assertEquals(View.GONE, indicator.getVisibility());
        // Clearing the keyword returns the camera to the country view, centred at 54.5, −3.0 with
        // zoom 5.
        assertNear(new LatLng(54.5, -3.0), mMap.getCameraPosition().target);
        assertEquals(5f, mMap.getCameraPosition().zoom, 0.01f);
    }

    @Test
    public void chosenRegionMovesTheMapThereAndLimitsItsPlaces() {
        MapFragment map = openNearYou(SEVEN_PLACES);
        View regions = map.getView().findViewById(R.id.search_by_region_button);
        // The region button becomes visible only after a while, so the test waits for it before
        // clicking.
        Wait.until(() -> regions.getVisibility() == View.VISIBLE);

        regions.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.tree_filter_list);
        TextView england = (TextView) list.getChildAt(0);
        assertEquals("England", england.getText().toString());
        // The region's name must fit on a single line in its row.
        assertEquals(1, england.getLineCount());
        list.performItemClick(england, 0, 0);

        LatLngBounds visible = mMap.getProjection().getVisibleRegion().latLngBounds;
        // Both corner points must be in view, so the camera has been fitted to the region's
        // extent.
        assertTrue(visible.contains(new LatLng(49.9, -5.9)) && visible.contains(new LatLng(55.8, 1.8)));
        float zoom = mMap.getCameraPosition().zoom;
        Wait.until(() -> shown(SIX_PLACES));
        tap(SIX_PLACES);
        // In a region, a cluster tap zooms in by 2 from wherever the fit left the camera, unlike
        // the fixed zoom of 7 in the country view.
        assertEquals(zoom + 2, mMap.getCameraPosition().zoom, 0.01f);
        assertNear(SIX_PLACES, mMap.getCameraPosition().target);
    }

    @Test
    public void savedLabelFilterLimitsThePlaces() {
        FilterManager saved = new FilterManager(mApp);
        // The filter is saved before the screen opens, so the map must apply a filter that was
        // already stored when it starts.
        saved.updateFilter(spaOnly(saved));

        openNearYou(HARROGATE);

        // Only the three spas are left: too few for clusters.
        assertEquals("2", tapPlace(HARROGATE).getStringExtra("PLACE_ID_KEY"));
    }

    @Test
    public void labelFilterSetOnTheOffersTabLimitsThePlacesToo() {
        MainActivity main = (MainActivity) openNearYou(SEVEN_PLACES).getActivity();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The filter is changed through the activity's FilterManager while the offers tab is
        // showing; returning to the map tab must apply it there too.
        tabs.getTabAt(2).view.performClick();

        main.getFilterManager().updateFilter(spaOnly(main.getFilterManager()));
        tabs.getTabAt(0).view.performClick();

        assertEquals("2", tapPlace(HARROGATE).getStringExtra("PLACE_ID_KEY"));
    }

    /** The filter screen's choice of the Spa label alone. */
    private FilterData spaOnly(FilterManager manager) {
        // Fetches up to 100 labels from page 1 so the manager holds the server's labels before any
        // selection is made.
        List<Label> labels = await((Answer<PagedResult<Label>> result) -> IClarityApiClient.getInstanceForApplication(mApp).getLabels(1, 100, result)).value.getData();
        manager.synchronizeLabels(labels);
        FilterData filter = new FilterData();
        List<FilterLabel> picked = manager.getFilterData().getLabelsCopy();
        for (FilterLabel label : picked) {
            // Every label is set selected or not, so only the one named Spa stays selected,
            // whatever the list held before.
            label.setSelected(label.getName().equals("Spa"));
        }
        filter.setLabels(picked);
        return filter;
    }

    @Test
    public void mapOfOnePlaceShowsItUpClose() {
        // MapActivity's intent for id 5 opens the map of that one place.
        MapActivity screen = Robolectric.buildActivity(MapActivity.class, MapActivity.getIntent(mApp, 5)).setup().get();
        awaitMap(screen.getSupportFragmentManager().findFragmentById(R.id.map_container));

        Wait.until(() -> shown(BRISTOL));

        assertNear(BRISTOL, mMap.getCameraPosition().target);
        // A single place is shown at zoom 21, the same zoom showPoiOnMap reaches on the main
        // screen.
        assertEquals(21f, mMap.getCameraPosition().zoom, 0.01f);
        assertEquals("5", tapPlace(BRISTOL).getStringExtra("PLACE_ID_KEY"));
    }

    @Test
    public void mapOfARetailerShowsAllItsStores() {
        MapActivity screen = Robolectric.buildActivity(MapActivity.class,
                MapActivity.getIntentForRetailer(mApp, 2, "Vinoteca Wine Bars")).setup().get();
        awaitMap(screen.getSupportFragmentManager().findFragmentById(R.id.map_container));

        Wait.until(() -> shown(LONDON));

        assertEquals("Vinoteca Wine Bars", ((TextView) screen.findViewById(R.id.map_title)).getText().toString());
        LatLngBounds visible = mMap.getProjection().getVisibleRegion().latLngBounds;
        // All three of the retailer's stores must fit in the visible region at once.
        assertTrue(visible.contains(VINOTECA_BATH) && visible.contains(BRISTOL) && visible.contains(LONDON));
        assertEquals("6", tapPlace(LONDON).getStringExtra("PLACE_ID_KEY"));
    }

    /** Opens the main screen's "near you" tab and waits until its map shows a marker at the place. */
    private MapFragment openNearYou(LatLng shownPlace) {
        // Built without an intent, then taken to the resumed state by setup.
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mMain.get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).view.performClick();
        ViewPager pager = main.findViewById(R.id.viewpager);
        NearYouContainer tab = (NearYouContainer) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        // The map fragment appears after its container does, so the test waits for it before
        // asking for its map.
        Wait.until(() -> tab.getNearYouFragment() != null);
        awaitMap(tab.getNearYouFragment());
        Wait.until(() -> shown(shownPlace));
        return tab.getNearYouFragment();
    }

    private void awaitMap(Fragment mapScreen) {
        SupportMapFragment map = (SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.map);
        // getMapAsync answers through a callback, hence the wait on mMap below.
        map.getMapAsync(ready -> mMap = ready);
        Wait.until(() -> mMap != null);
        mMapView = map.getView();
    }

    /** Where a marker of the place would take a tap: just above the point its pin stands on. */
    private Point markerPoint(LatLng place) {
        Point point = mMap.getProjection().toScreenLocation(place);
        // Moves the point 5 pixels up: a place projected at (200, 300) is sampled and tapped at
        // (200, 295).
        point.offset(0, -5);
        return point;
    }

    /** Whether the map draws something other than its plain ground at the place's marker. */
    private boolean shown(LatLng place) {
        Point point = markerPoint(place);
        // getPixel throws for coordinates outside the bitmap, so a point off the view counts as
        // not shown.
        if (point.x < 0 || point.y < 0 || point.x >= mMapView.getWidth() || point.y >= mMapView.getHeight())
            return false;
        Bitmap bitmap = Bitmap.createBitmap(mMapView.getWidth(), mMapView.getHeight(), Bitmap.Config.ARGB_8888);
        // The whole view is drawn on each call, so the result reflects the map as rendered at that
        // moment.
        mMapView.draw(new Canvas(bitmap));
        Bitmap ground = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // The ground colour is drawn into a one-pixel bitmap and read back, so it is compared in
        // the same pixel format as the map's pixel.
        new Canvas(ground).drawColor(0xFFE8EEE4);
        return bitmap.getPixel(point.x, point.y) != ground.getPixel(0, 0);
    }

    private void tap(LatLng place) {
        Point point = markerPoint(place);
        long now = SystemClock.uptimeMillis();
        mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        // Down and up use the same point and are 50 ms apart, a short press with no movement
        // between.
        mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    /** Waits for the place's marker, taps it and returns the screen it opens. */
    private Intent tapPlace(LatLng place) {
        Wait.until(() -> shown(place));
        tap(place);
        // Runs the looper a second forward so that any delay between the tap and the start of the
        // detail screen has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MarkerInformationActivity.class.getName(), opened.getComponent().getClassName());
        // The default of false makes a missing from-map extra fail the check.
        assertTrue(opened.getBooleanExtra("FROM_MAP_KEY", false));
        return opened;
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        // A tolerance of 1e-3 degrees is about 110 metres of latitude, which allows for rounding
        // in the camera and projection.
        assertEquals(expected.latitude, actual.latitude, 1e-3);
        assertEquals(expected.longitude, actual.longitude, 1e-3);
    }
}

/*
 * Opens PlacesActivity, RetailerStoresActivity and MarkerInformationActivity with the member
 * signed in, then checks their lists, searches, detail panels and started intents against the
 * StandInServer's data. Data arrives asynchronously, so each list check first uses Wait.until on a
 * row count or a name. Lists are read through their adapters, not through the rows on screen. The
 * location test sets the shared IClarityAppSettings location and clears it in finally, so later
 * tests run with none.
 */
package net.lantavel;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.sdk.iclarity.co.uk.sdk.IClarityAppSettings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lantavel.Activities.MapActivity;
import net.lantavel.Activities.MarkerInformationActivity;
import net.lantavel.Activities.PlacesActivity;
import net.lantavel.Activities.RetailerStoresActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The places screen (all places, most active places, the member's places), a place's and a store's
 * detail, and a retailer's stores, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestApp.start();
        TestApp.signIn();
    }

    @Test
    public void allPlacesListsEveryPlaceAndFindsThemBySearch() {
        PlacesActivity screen = Robolectric.buildActivity(PlacesActivity.class, PlacesActivity.getIntent(mApp)).setup().get();
        ListView list = screen.findViewById(R.id.allPlacesListView);
        // The wait is for the full count of nine, so the first-row check reads a complete list
        // rather than a partial one.
        Wait.until(() -> names(list).size() == 9);
        // With no known location the places come by name.
        assertEquals("Camel Valley Vineyard", names(list).get(0));

        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("Vinoteca", true);

        Wait.until(() -> names(list).size() == 3);
        List<String> found = names(list);
        // The test does not fix the order of the results, so they are sorted first and only the
        // set of three matches is compared.
        Collections.sort(found);
        assertEquals(asList("Vinoteca Bath", "Vinoteca Bristol", "Vinoteca London Bridge"), found);
    }

    @Test
    public void placeDetailShowsThePlaceAndTheOffersOfItsStore() {
        PlacesActivity screen = Robolectric.buildActivity(PlacesActivity.class, PlacesActivity.getIntent(mApp)).setup().get();
        ListView list = screen.findViewById(R.id.allPlacesListView);
        Wait.until(() -> names(list).size() == 9);

        // performItemClick with a null view still calls the list's click listener for the
        // position; finding the row by name keeps the test independent of list order.
        list.performItemClick(null, names(list).indexOf("Camel Valley Vineyard"), 0);

        View detail = awaitOffers(screen.findViewById(R.id.places_see_more_container));
        assertEquals("Camel Valley Vineyard", text(detail, R.id.titleTxt));
        assertEquals("Little Denby Farm, Nanstallon, PL30 5LG, Bodmin, UK", text(detail, R.id.addressTxt));
        assertEquals(asList("Vineyard tour for two"), texts(detail.findViewById(R.id.listView), R.id.place_offer_name));
        detail.findViewById(R.id.addressLayout).performClick();
        // Intent does not override equals, so the expected and started intents are compared
        // through their URI strings.
        assertEquals(MapActivity.getIntent(mApp, 7).toUri(0), shadowOf(mApp).getNextStartedActivity().toUri(0));
        detail.findViewById(R.id.closeBtn).performClick();
        // idle lets the close click's queued main-thread work finish before the panel's visibility
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, detail.getVisibility());
    }

    @Test
    public void mostActivePlacesOpenAStoreWithItsOffers() {
        PlacesActivity screen = Robolectric.buildActivity(PlacesActivity.class, PlacesActivity.getIntent(mApp)).setup().get();
        ((TabLayout) screen.findViewById(R.id.places_tabs)).getTabAt(1).view.performClick();
        ListView list = screen.findViewById(R.id.popularPlacesListView);
        Wait.until(() -> names(list).contains("Serenity Spa Harrogate"));
        // A store only another member has visited.
        assertTrue(names(list).contains("Vinoteca London Bridge"));

        list.performItemClick(null, names(list).indexOf("Serenity Spa Harrogate"), 0);

        View detail = awaitOffers(screen.findViewById(R.id.places_see_more_container));
        assertEquals("Serenity Spa Harrogate", text(detail, R.id.titleTxt));
        assertEquals("Parliament Street, HG1 2WH, Harrogate, UK", text(detail, R.id.addressTxt));
        // The check uses contains rather than equals because the store may list more offers than
        // this one.
        assertTrue(texts(detail.findViewById(R.id.listView), R.id.place_offer_name).contains("15% off the Turkish baths"));
    }

    @Test
    public void myPlacesAreTheStoresWhereTheMemberCollectedPoints() {
        PlacesActivity screen = Robolectric.buildActivity(PlacesActivity.class, PlacesActivity.getIntent(mApp)).setup().get();
        ((TabLayout) screen.findViewById(R.id.places_tabs)).getTabAt(2).view.performClick();
        ListView list = screen.findViewById(R.id.myPlacesListView);

        // The test waits for any row at all, then checks membership: stores where the member
        // collected points must be present, and a store only another member visited must be
        // absent.
        Wait.until(() -> names(list).size() > 0);

        assertTrue(names(list).containsAll(asList("Vinoteca Bath", "Serenity Spa Bath", "Serenity Spa Harrogate", "Vinoteca Bristol")));
        assertFalse(names(list).contains("Vinoteca London Bridge"));
    }

    @Test
    public void retailerStoresAreListedFoundBySearchAndOpened() {
        RetailerStoresActivity screen = Robolectric.buildActivity(RetailerStoresActivity.class,
                RetailerStoresActivity.getIntent(mApp, 2, "Vinoteca Wine Bars")).setup().get();
        ListView list = screen.findViewById(R.id.storesListView);
        Wait.until(() -> names(list).size() == 3);
        // The retailer name passed in the intent is expected as the screen's title.
        assertEquals("Vinoteca Wine Bars", text(screen.getWindow().getDecorView(), R.id.title));

        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("London", true);
        // The search narrows the three stores to one, so the tap below can use position 0.
        Wait.until(() -> names(list).size() == 1);
        list.performItemClick(null, 0, 0);

        View detail = screen.findViewById(R.id.retailer_see_more_container);
        // text() would fail before the detail is inflated into the container, hence the null check
        // inside the wait.
        Wait.until(() -> detail.findViewById(R.id.titleTxt) != null && text(detail, R.id.titleTxt).equals("Vinoteca London Bridge"));
        assertEquals("7 Stoney Street, SE1 9AA, London, UK", text(detail, R.id.addressTxt));
    }

    @Test
    public void placesNearTheMemberComeFirstAndSearchResultsByRelevance() {
        Location edinburgh = new Location("test");
        edinburgh.setLatitude(55.95);
        edinburgh.setLongitude(-3.19);
        // The location is set before the screen is built, so the first load is already ordered by
        // distance from it.
        IClarityAppSettings.getInstance().setLocation(edinburgh);
        try {
            PlacesActivity screen = Robolectric.buildActivity(PlacesActivity.class, PlacesActivity.getIntent(mApp)).setup().get();
            ListView list = screen.findViewById(R.id.allPlacesListView);
            Wait.until(() -> names(list).size() == 9);
            // Only the first two positions are pinned, since those are the ones the distance
            // ordering decides here.
            assertEquals(asList("Serenity Spa Edinburgh", "Serenity Spa Harrogate"), names(list).subList(0, 2));

            // The name counts most, then the description and the town.
            ((SearchView) screen.findViewById(R.id.searchView)).setQuery("Bath", true);
            Wait.until(() -> names(list).size() == 4);
            assertEquals("Roman Baths", names(list).get(0));
            // Of the four matches, only the first and last positions are pinned; the middle two
            // may come in either order.
            assertEquals("Serenity Spa Harrogate", names(list).get(3));
        } finally {
            // Cleared in finally so that a failed assertion cannot leave the location set for
            // later tests in the same process.
            IClarityAppSettings.getInstance().setLocation(null);
        }
    }

    @Test
    public void placeOrStoreTheServerDoesNotKnowIsReportedNotFound() {
        // The intent is built by hand with the extras the activity reads, so it can carry an id
        // the server has no place for.
        MarkerInformationActivity place = Robolectric.buildActivity(MarkerInformationActivity.class, new Intent(mApp, MarkerInformationActivity.class)
                .putExtra("FROM_MAP_KEY", true).putExtra("PLACE_ID_KEY", "99")).setup().get();
        Wait.until(() -> "Not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, place.findViewById(R.id.progressBar).getVisibility());

        PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class, PlacesActivity.getIntent(mApp)).setup().get();
        // Reset so the second wait cannot pass on the toast that the first part already showed.
        ShadowToast.reset();
        // Calling openStorePlaceSeeMore directly skips the list and passes a store id the server
        // does not know.
        places.openStorePlaceSeeMore("GONE-1");
        Wait.until(() -> "Not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void retailerSearchWithoutStoresSaysSoAndHidesTheRoutes() {
        RetailerStoresActivity screen = Robolectric.buildActivity(RetailerStoresActivity.class,
                RetailerStoresActivity.getIntent(mApp, 2, "Vinoteca Wine Bars")).setup().get();
        Wait.until(() -> names(screen.findViewById(R.id.storesListView)).size() == 3);

        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("Edinburgh", true);

        // This also holds when the adapter is null, because texts returns an empty list in that
        // case.
        Wait.until(() -> names(screen.findViewById(R.id.storesListView)).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_empty_txt).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.routesImage).getVisibility());
    }

    @Test
    public void retailerRoutesOpenTheMapOfItsStores() {
        RetailerStoresActivity screen = Robolectric.buildActivity(RetailerStoresActivity.class,
                RetailerStoresActivity.getIntent(mApp, 2, "Vinoteca Wine Bars")).setup().get();
        Wait.until(() -> names(screen.findViewById(R.id.storesListView)).size() == 3);

        screen.findViewById(R.id.routesImage).performClick();

        // As in the place detail test, the intents are compared by their URI strings.
        assertEquals(MapActivity.getIntentForRetailer(mApp, 2, "Vinoteca Wine Bars").toUri(0), shadowOf(mApp).getNextStartedActivity().toUri(0));
    }

    /** Waits until a place's detail in the container has loaded the offers of its store. */
    private static View awaitOffers(View container) {
        // The layout is looked up again inside the condition because the detail may not be in the
        // container yet; the wait needs it both present and VISIBLE.
        Wait.until(() -> container.findViewById(R.id.showOffersLayout) != null
                && container.findViewById(R.id.showOffersLayout).getVisibility() == View.VISIBLE);
        // The container itself is returned, and callers read the detail's title, address and
        // offers through it.
        return container;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        return texts(list, R.id.place_name);
    }

    /** The text of each row of the list, as its adapter draws it. */
    private static List<String> texts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is drawn fresh with getView(i, null, list), so every adapter position is
            // read, not just the rows on screen; a null adapter gives an empty list.
            texts.add(text(adapter.getView(i, null, list), textId));
        }
        return texts;
    }
}

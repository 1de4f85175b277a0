/*
 * Drives DestinationPickerActivity and DestinationsActivity under Robolectric. The picker is
 * opened from a blank Activity, the cards are tapped, and Continue starts the list screen, which
 * loads offers from the server. Each test signs in a new member with a unique email, then compares
 * the set of offer names the list shows: for one or two kinds, after a search, and after an offer
 * is opened. Without a sign-in the server refuses, and the screen shows the message, no rows and
 * the empty view. Sets are compared, so row order does not matter.
 */
package net.lantavel.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.Wait;
import net.lantavel.utils.helper.ActivityPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Choosing destination kinds and browsing their offers, for a new member (no offer taken yet).
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationsActivityTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestApp.start();
    }

    @Test
    public void pickerWantsAChoice() {
        ActivityPresenter.startDestinationPickerActivity(Robolectric.setupActivity(Activity.class));
        DestinationPickerActivity picker = TestApp.followStart();

        // With no card tapped, Continue only shows a toast and starts nothing.
        picker.findViewById(R.id.button_continue).performClick();

        assertEquals(mApp.getString(R.string.destinations_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void spaListsItsOffersSearchedAndOpensOne() {
        signInNewMember();
        DestinationsActivity destinations = pick(R.id.spa_card_view);
        // The spa offers (label 3) that the new member may take.
        assertEquals(set("Spa visit: 150 points", "Win a weekend in Edinburgh", "£10 off a spa day", "15% off the Turkish baths"),
                rowsShown(destinations));

        SearchView search = destinations.findViewById(R.id.searchView);
        // The submitted query narrows the rows. Lower-case "turkish" matches "Turkish", so the
        // match ignores case.
        search.setQuery("turkish", true);
        assertEquals(set("15% off the Turkish baths"), rowsShown(destinations));

        destinations.findViewById(R.id.search_close_btn).performClick();
        assertEquals(4, rowsShown(destinations).size());

        ListView list = destinations.findViewById(R.id.listView);
        // The position is looked up by name, because the test makes no assumption about row order.
        shadowOf(list).performItemClick(rowNames(list).indexOf("Spa visit: 150 points"));
        // The offer's details open in a fragment tagged "DescriptionOffer" inside the same
        // activity.
        View details = destinations.getSupportFragmentManager().findFragmentByTag("DescriptionOffer").getView();
        assertEquals("Spa visit: 150 points", ((TextView) details.findViewById(R.id.offerNameTxt)).getText().toString());
    }

    @Test
    public void spaAndWineListOffersOfEitherLabel() {
        signInNewMember();
        DestinationsActivity destinations = pick(R.id.spa_card_view, R.id.wine_card_view);
        // The live spa (3) and wine (4) offers, without one that targets other members.
        assertEquals(set("15% off the Turkish baths", "Double points at Vinoteca",
                "Vineyard tour for two", "Win a weekend in Edinburgh", "Spa visit: 150 points", "20% off a wine tasting", "£10 off a spa day"),
                rowsShown(destinations));
    }

    @Test
    public void beachListsItsOffers() {
        signInNewMember();
        DestinationsActivity destinations = pick(R.id.beach_card_view);
        // The beach offers (label 5).
        assertEquals(set("Cornwall coast guide", "Harbour walk: 30 points"), rowsShown(destinations));
    }

    @Test
    public void aRefusedRequestShowsTheReasonAndNoDestinations() {
        // Nobody is signed in: the server refuses the offers.
        DestinationsActivity destinations = pick(R.id.wine_card_view);

        assertEquals(0, rowsShown(destinations).size());
        assertEquals("Refresh token has expired. Reauthenticate user using username and password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, destinations.findViewById(R.id.noDestinations).getVisibility());
    }

    /** Opens the picker as the drawer does, taps the cards and continues to the destinations. */
    private static DestinationsActivity pick(int... cards) {
        // Any Activity can start the picker; followStart launches whatever activity was started.
        ActivityPresenter.startDestinationPickerActivity(Robolectric.setupActivity(Activity.class));
        DestinationPickerActivity picker = TestApp.followStart();
        for (int card : cards)
            picker.findViewById(card).performClick();
        picker.findViewById(R.id.button_continue).performClick();
        return TestApp.followStart();
    }

    /** A new member, who has taken no offer yet. */
    private static void signInNewMember() {
        // System.nanoTime makes each address different, so every test signs up a member who has
        // taken no offer.
        TestApp.signInNewMember("dest" + System.nanoTime() + "@example.com");
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    /** Waits until the screen has its answer, and gives the offer names its rows show. */
    private static Set<String> rowsShown(DestinationsActivity destinations) {
        // The progress bar becomes GONE once the request has answered, whether it succeeded or
        // failed, so this is the wait for the list.
        Wait.until(() -> destinations.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return new HashSet<>(rowNames(destinations.findViewById(R.id.listView)));
    }

    private static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        // A null adapter gives no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter instead of read from the ListView's
            // children, so rows that are off screen are counted too.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.offer_item_name)).getText().toString());
        }
        return names;
    }
}

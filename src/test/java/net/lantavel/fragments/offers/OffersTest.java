/*
 * Exercises the main screen's offers tab and the offer details it opens, using TestApp helpers to
 * open the tab, read the list's offer names and open an offer by its name. The tests check the
 * list's first page and the page that a scroll loads, check that the filter panel's type and sort
 * choices change the list, check what the details show and which activities their links start, and
 * check one store's offers opened inside the near-you container. Started activities are read from
 * the application's shadow, and waits cover loading that finishes after the main looper runs.
 */
package net.lantavel.fragments.offers;

import static net.lantavel.TestApp.offerNames;
import static net.lantavel.TestApp.offersList;
import static net.lantavel.TestApp.openOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import net.lantavel.Activities.MainActivity;
import net.lantavel.Activities.RetailerStoresActivity;
import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.Wait;
import net.lantavel.fragments.common.BaseContainerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Offers tab against the stand-in server: the list, its filter and paging, an offer's details
 * and the links they lead to.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestApp.start();
        TestApp.signIn();
    }

    @Test
    public void offersTabShowsTheServersOffersNewestFirstAndTheNextPageOnScroll() {
        // A new member is used so that the list does not depend on offers that other tests have
        // taken.
        TestApp.signInNewMember("offers.pages@example.com");
        MainActivity main = TestApp.offersTab();
        ListView list = offersList(main);
        // The first page holds 10 offers, and selecting row 9, the last one, makes the list load
        // the next page.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Win a weekend in Edinburgh", offerNames(list).get(0));

        list.setSelection(9);
        Wait.until(() -> list.getAdapter().getCount() > 10);

        List<String> names = offerNames(list);
        // Five more offers arrive, the last being the oldest, and no name repeats across the two
        // pages.
        assertEquals(15, names.size());
        assertEquals("20% off a wine tasting", names.get(14));
        assertEquals(15, names.stream().distinct().count());
    }

    @Test
    public void filtersTypeAndSortReachTheRequest() {
        MainActivity main = TestApp.offersTab();

        main.findViewById(R.id.filter_button).performClick();
        // Running the looper a second forward lets the filter panel finish opening before its
        // views are clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Opens the type section, picks information offers, opens the sort section, picks distance
        // and submits, in that order.
        for (int id : new int[] {R.id.select_type_title, R.id.rb_offer_type_info_events, R.id.sort_by_title,
                R.id.rb_offer_sort_distance, R.id.button_submit_filter})
            main.findViewById(id).performClick();

        // Only the information offers, in the server's distance order (no location: data order),
        // not newest first.
        Wait.until(() -> offersList(main).getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("Cornwall coast guide", "Bath city walking guide", "Edinburgh old town guide",
                "Harrogate spa history", "Bristol harbourside guide"), offerNames(offersList(main)));
    }

    @Test
    public void rowOpensTheOffersDetailsWithItsRetailerLink() {
        TestApp.signInNewMember("offers.details@example.com");
        MainActivity main = TestApp.offersTab();

        View details = openOffer(main, "£10 off a spa day").getView();

        assertEquals("£10 off a spa day", text(details, R.id.offerNameTxt));
        // The offer's points show with a minus sign.
        assertEquals("-400", text(details, R.id.regPointsValueTxt));
        assertEquals("Serenity Spas", text(details, R.id.locationValueTxt));
        WebView description = details.findViewById(R.id.offerDescriptionTxt);
        // The description is loaded into a WebView, whose shadow records the last
        // loadDataWithBaseURL call; the test waits for that call before searching its data.
        Wait.until(() -> shadowOf(description).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("£10 off any spa day at Serenity Spas."));

        details.findViewById(R.id.locationValueTxt).performClick();
        // The intents are compared through toUri(0) so that action, component and extras are
        // checked together, because Intent does not define value equality.
        assertEquals(RetailerStoresActivity.getIntent(mApp, 1, "Serenity Spas").toUri(0), shadowOf(mApp).getNextStartedActivity().toUri(0));
    }

    @Test
    public void storeLinkNavigatesToTheStore() {
        MainActivity main = TestApp.offersTab();
        View details = openOffer(main, "Win a weekend in Edinburgh").getView();
        assertEquals("Serenity Spa Edinburgh", text(details, R.id.locationValueTxt));

        details.findViewById(R.id.locationValueTxt).performClick();

        Intent navigation = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // A store location opens navigation to that store's coordinates, unlike the retailer link,
        // which opens the retailer's store list.
        assertEquals("http://maps.google.com/maps?daddr=55.9486,-3.2008", navigation.getDataString());
    }

    @Test
    public void informationOfferOpensItsLinkAndIsShared() {
        MainActivity main = TestApp.offersTab();
        View details = openOffer(main, "Cornwall coast guide").getView();

        details.findViewById(R.id.open_url).performClick();
        assertEquals("http://localhost:8088/pages/cornwall-coast", shadowOf(mApp).getNextStartedActivity().getDataString());

        details.findViewById(R.id.share_button).performClick();
        // The share button starts a chooser, and the send intent itself is that chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(mApp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Cornwall coast guide", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Beaches and coast path of West Cornwall.", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void offersByStoreShowOnlyThatStoresOffers() {
        MainActivity main = TestApp.offersTab();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Moves to page 0, the near-you container that the store's offers are added into.
        pager.setCurrentItem(0);
        BaseContainerFragment nearYou = (BaseContainerFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":0");

        // Pushes the store's offer list into the near-you container, as a screen opened from there
        // would be.
        nearYou.addFragment(null, OffersByStoreFragment.newInstance("VINE-CAMEL", "Camel Valley Vineyard"), true, "offers_by_store");

        // Waits for both the fragment and its list adapter, since the list is set up only after
        // the store's offers arrive.
        Wait.until(() -> {
            Fragment offers = nearYou.getChildFragmentManager().findFragmentByTag("OffersByStoreFragment");
            return offers != null && ((ListView) offers.getView().findViewById(R.id.listView)).getAdapter() != null;
        });
        View offers = nearYou.getChildFragmentManager().findFragmentByTag("OffersByStoreFragment").getView();
        assertEquals("Camel Valley Vineyard", text(offers, R.id.store_name));
        assertEquals(Arrays.asList("Vineyard tour for two"), offerNames(offers.findViewById(R.id.listView)));
    }

    static String text(View view, int id) {
        // Casts to TextView, so an id that names any other kind of view fails with
        // ClassCastException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

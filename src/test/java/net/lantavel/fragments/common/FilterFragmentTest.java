/*
 * Runs the offers filter on a phone-sized screen: the main screen is started for a signed-in
 * member, the filter is opened from its button, one label and the gift type are chosen and
 * submitted. The test then waits for the offers list to hold only matching offers, and reads the
 * saved filter back through a new FilterManager to check that the choice was kept.
 */
package net.lantavel.fragments.common;

import static android.os.Looper.getMainLooper;
import static net.lantavel.TestApp.followStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import net.lantavel.Activities.MainActivity;
import net.lantavel.MyApplication;
import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.Wait;
import net.lantavel.filter.FilterData;
import net.lantavel.filter.FilterManager;
import net.lantavel.iClarityApi.FilterLabel;
import net.lantavel.utils.helper.ActivityPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The offers filter on a phone's screen: labels from the server, the choice applied to the offers list and kept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class FilterFragmentTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestApp.start();
        TestApp.signIn();
    }

    @Test
    public void chosenLabelAndTypeFilterTheOffersAndAreKept() {
        ActivityPresenter.startMainActivity(mApp);
        MainActivity main = followStart();
        ListView offers = TestApp.offersList(main);

        main.findViewById(R.id.filter_button).performClick();
        // Advances the main looper's clock by three seconds so delayed work from opening the
        // filter runs before its views are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        View filter = main.findViewById(R.id.filterContainer);
        ListView labels = filter.findViewById(R.id.label_list_view);
        // The labels come from the server, so the wait is for all six rows; texts joins each row's
        // text in brackets.
        Wait.until(() -> labels.getChildCount() == 6);
        assertEquals("[Restaurants][Hotels][Spa][Wine][Beach][Museums]", TestApp.texts(labels));

        ((CheckBox) labels.getChildAt(3)).performClick();
        filter.findViewById(R.id.select_type_title).performClick();
        filter.findViewById(R.id.rb_offer_type_gift).performClick();
        filter.findViewById(R.id.button_submit_filter).performClick();

        // Offer 4 leaves the list once the member has taken it.
        List<String> wineGifts = Arrays.asList("Free glass of fizz", "Vineyard tour for two");
        // The loading check stops the old list from being judged, and because containsAll also
        // accepts an empty list, the next line checks that a matching gift is really there.
        Wait.until(() -> !MyApplication.getIsLoading() && wineGifts.containsAll(TestApp.offerNames(offers)));
        assertTrue(TestApp.offerNames(offers).contains("Vineyard tour for two"));
        // A new FilterManager reads what was stored, not the screen: gift is kept as type key 2,
        // and among the labels only id 4, the one clicked at index 3, is selected.
        FilterData kept = new FilterManager(mApp).getFilterData();
        assertEquals(2, kept.getOfferTypeKey());
        for (FilterLabel label : kept.getLabelsCopy())
            assertEquals(label.getName(), label.getId() == 4, label.isSelected());
    }
}

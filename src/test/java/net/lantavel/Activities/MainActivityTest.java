/*
 * Exercises the main screen after a real sign-in: the ViewPager tabs, back handling, the drawer,
 * sign-out, notification links and lifecycle restarts. openMain signs in, starts the screen
 * through ActivityPresenter and follows that start. tab reads the pager's current page: 0 is the
 * near-me map, 1 membership, 2 offers and 3 the scanner, as the drawer map records. Fragment
 * transactions and broadcasts run on the main looper, so tests idle it before checking and use
 * Wait.until for anything that needs a server answer. Several tests build the activity with an
 * ActivityController so they can pause, stop, restart or deliver new intents themselves.
 */
package net.lantavel.Activities;

import static android.os.Looper.getMainLooper;
import static net.lantavel.TestApp.await;
import static net.lantavel.TestApp.followStart;
import static net.lantavel.TestApp.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.IClarity;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.Wait;
import net.lantavel.fragments.offers.OffersSeeMoreFragment;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.utils.NavDrawerItem;
import net.lantavel.utils.SessionProvider;
import net.lantavel.utils.helper.ActivityPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** The main screen's tabs, drawer, sign-out, deep links and restarts, signed in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestApp.start();
    }

    private MainActivity openMain() {
        TestApp.signIn();
        ActivityPresenter.startMainActivity(mApp);
        return followStart();
    }

    private static int tab(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    @Test
    public void reselectingTheOffersTabClosesTheOfferThenReloadsTheList() {
        MainActivity main = openMain();
        ListView offers = TestApp.offersList(main);
        // Tapping the first offer pushes its detail onto the offers tab's child fragment manager,
        // giving one back-stack entry.
        offers.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        Fragment offersTab = TestApp.tab(main, 2);
        assertEquals(1, offersTab.getChildFragmentManager().getBackStackEntryCount());

        // Reselecting the offers tab while an offer is open pops that offer off the back stack.
        main.tabLayout.getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, offersTab.getChildFragmentManager().getBackStackEntryCount());

        // A second reselect with nothing open reloads the list; the wait watches for a new adapter
        // instance.
        ListAdapter shown = offers.getAdapter();
        main.tabLayout.getTabAt(2).select();
        Wait.until(() -> offers.getAdapter() != shown);
        assertTrue(offers.getCount() > 0);
    }

    @Test
    public void backClosesTheFilterThenTheOfferThenReturnsToOffersThenLeaves() {
        MainActivity main = openMain();
        ListView offers = TestApp.offersList(main);
        main.findViewById(R.id.filter_button).performClick();
        // Idling for a second of looper time runs delayed work as well as pending work before the
        // filter fragment is looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("filter_fragment"));
        // Back closes the filter first.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("filter_fragment"));

        offers.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        // With the filter gone, back next pops the open offer.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, TestApp.tab(main, 2).getChildFragmentManager().getBackStackEntryCount());

        // From any other tab, back returns to offers without finishing the screen; only back on
        // the offers tab itself finishes it.
        main.tabLayout.getTabAt(1).select();
        main.onBackPressed();
        assertEquals(2, tab(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theLogoLeadsBackToTheOffers() {
        MainActivity main = openMain();
        main.tabLayout.getTabAt(1).select();

        // The logo view, imageView, switches the pager to the offers page.
        main.findViewById(R.id.imageView).performClick();

        assertEquals(2, tab(main));
    }

    @Test
    public void switchingLocationOffOnTheMapTabReturnsToOffers() {
        MainActivity main = openMain();
        main.tabLayout.getTabAt(0).select();

        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        // Android also announces that the providers changed; Robolectric's switch announces only the mode.
        mApp.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Idling lets the screen's receiver handle the broadcast before the tab is checked.
        shadowOf(getMainLooper()).idle();

        assertEquals(2, tab(main));
    }

    @Test
    public void eachDrawerItemOpensItsScreenOrTab() {
        MainActivity main = openMain();
        // Drawer resource strings mapped to either a tab index (Integer) or the activity class
        // they should start.
        Map<Integer, Object> opens = new HashMap<>();
        opens.put(R.string.drawer_action_near_me, 0);
        opens.put(R.string.drawer_action_membership, 1);
        opens.put(R.string.drawer_action_scanner, 3);
        opens.put(R.string.drawer_action_offers, 2);
        opens.put(R.string.drawer_action_places, PlacesActivity.class);
        opens.put(R.string.drawer_action_payments, PaymentsActivity.class);
        opens.put(R.string.drawer_action_youtube, YoutubeChannelActivity.class);
        opens.put(R.string.drawer_action_destinations, DestinationPickerActivity.class);
        opens.put(R.string.drawer_action_language, SettingsActivity.class);
        opens.put(R.string.drawer_action_info, CmsPageActivity.class);
        opens.put(R.string.drawer_action_about_us, CmsPageActivity.class);
        Map<String, Object> byAction = new HashMap<>();
        // Keyed by action text, because each drawer item exposes its action as a String.
        opens.forEach((action, target) -> byAction.put(mApp.getString(action), target));

        ListView drawer = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            String action = ((NavDrawerItem) drawer.getItemAtPosition(i)).getAction();
            // Sign-out ends the session, so it is skipped here and checked in its own test.
            if (action.equals(mApp.getString(R.string.drawer_action_logout)))
                continue;
            drawer.performItemClick(null, i, i);
            shadowOf(getMainLooper()).idle();
            // Removing each match means a leftover entry shows an item missing from the drawer; an
            // item absent from the map gives null, and the cast below then throws, failing the
            // test too.
            Object target = byAction.remove(action);
            if (target instanceof Integer)
                assertEquals(action, target, tab(main));
            else
                assertEquals(action, ((Class<?>) target).getName(), nextStarted().getComponent().getClassName());
        }
        assertTrue("not in the drawer: " + byAction.keySet(), byAction.isEmpty());
    }

    @Test
    public void logOutRemovesThePushRegistrationAndShowsContinueWithKeepingTheLanguage() {
        SessionProvider session = new SessionProvider(mApp);
        // Locale and first-run are stored before signing in so the test can check that sign-out
        // keeps them.
        session.storeLocale("de-DE");
        session.storeIsFirstRun(false);
        MainActivity main = openMain();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The device's push token is registered with the server first, so sign-out has a
        // registration to remove.
        await((TestApp.Answer<Void> result) -> IClarityApiClient.getInstanceForApplication(mApp).storeFcmRegistration(token, result));

        ListView drawer = main.findViewById(R.id.left_drawer);
        // Sign-out is the drawer's last item.
        drawer.performItemClick(null, drawer.getCount() - 1, 0);

        assertEquals(ContinueWithActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(session.getAccessToken());
        assertEquals("de-DE", session.getLocale());
        assertFalse(session.isFirstRun());
        // Among the registrations the server reports, none may still carry this token.
        assertTrue(StandInServer.start().reported("pushRegistrations").stream().noneMatch(r -> token.equals(r.get("registrationId"))));
    }

    @Test
    public void notificationLinksOpenAnOfferTheHistoryOrATab() {
        TestApp.signIn();
        // The tap is built from notification key and value pairs; its action link asks for a
        // single offer.
        MainActivity main = TestApp.launch(TestApp.tapNotification("displayType", "NotificationBar", "title", "Wine",
                "text", "A tasting for you", "action", "lantavel://app/single_offer?id=3"));
        // The offer appears in the container cont, and its text can be read only after its view
        // exists.
        Wait.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.cont) instanceof OffersSeeMoreFragment);
        Fragment offer = main.getSupportFragmentManager().findFragmentById(R.id.cont);
        Wait.until(() -> offer.getView() != null);
        assertTrue(TestApp.texts(offer.getView()).contains("20% off a wine tasting"));

        TestApp.launch(TestApp.tapNotification("displayType", "NotificationBar", "action", "lantavel://app/show_points_history"));
        // The points-history link starts HistoryRewardsActivity rather than changing the main
        // screen.
        assertEquals(HistoryRewardsActivity.class.getName(), nextStarted().getComponent().getClassName());

        MainActivity membership = TestApp.launch(TestApp.tapNotification("displayType", "NotificationBar", "action", "lantavel://app/show_profile_tab"));
        // The profile link opens the main screen on tab 1, membership.
        assertEquals(1, tab(membership));
    }

    @Test
    public void aNotificationLinkToATabTappedWhileTheMainScreenIsOpenSwitchesToIt() {
        TestApp.signIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(mApp, MainActivity.class)).setup();
        Intent tap = TestApp.tapNotification("displayType", "NotificationBar", "action", "lantavel://app/show_profile_tab", "campaignActivityCode", "CARD");

        // The tap reaches the already running screen through onNewIntent between pause and resume,
        // not through a fresh create.
        main.pause().newIntent(tap).resume();

        assertEquals(1, tab(main.get()));
    }

    @Test
    public void anOfferAnsweringAfterTheAppWentToTheBackgroundShowsOnReturn() {
        TestApp.signIn();
        // The screen first starts from an in-app text notification, before the offer link arrives.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                TestApp.tapNotification("displayType", "InAppText", "text", "Spa week", "campaignActivityCode", "SPA")).setup();
        Intent tap = TestApp.tapNotification("displayType", "NotificationBar", "action", "lantavel://app/single_offer?id=3");
        controller.pause();
        // Android hands the tapped notification to the paused screen, which asks for the offer; the
        // user leaves before it arrives.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(controller.get(), tap);
        // State is saved before stop, so the offer answer arrives after the point where a plain
        // fragment commit is allowed.
        controller.saveInstanceState(new Bundle()).stop();
        MainActivity main = controller.get();
        // The offer fragment is placed even while the screen is stopped.
        Wait.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.cont) instanceof OffersSeeMoreFragment);

        // After restart, the offer's view shows its text.
        controller.restart();

        assertTrue(TestApp.texts(main.getSupportFragmentManager().findFragmentById(R.id.cont).getView()).contains("20% off a wine tasting"));
    }

    @Test
    public void withoutASessionTheMainScreenSendsToContinueWith() {
        ActivityPresenter.startMainActivity(mApp);
        followStart();

        // With no session stored, the main screen hands on to continue-with.
        assertEquals(ContinueWithActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aRefusedRefreshTokenSendsToContinueWithNowAndAtTheNextStart() {
        TestApp.signIn();
        new SessionProvider(mApp).storeIsFirstRun(false);
        StandInServer server = StandInServer.start();
        // The access token is expired and the refresh token revoked, so the screen's attempt to
        // renew the session is refused.
        server.expireAccessToken(IClarity.sessionProvider.getAccessToken());
        server.revokeRefreshToken(IClarity.sessionProvider.getRefreshToken());

        ActivityPresenter.startMainActivity(mApp);
        followStart();
        assertEquals(ContinueWithActivity.class.getName(), nextStarted().getComponent().getClassName());

        // On the next start, the splash screen also sends the member to continue-with, so the
        // refused refresh left no usable session behind.
        TestApp.launch(SplashScreenActivity.getIntent(mApp));
        assertEquals(ContinueWithActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void grantingLocationWhileAwayRestartsTheMainScreen() {
        TestApp.signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(mApp, MainActivity.class)).setup();
        controller.pause().stop();
        // The location permission is granted while the screen is stopped.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        controller.restart();

        // On restart the screen finishes and starts a new main screen in its place.
        assertTrue(controller.get().isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

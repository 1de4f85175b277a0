/*
 * Drives the main screen's second tab through Robolectric with a signed-in member, then checks
 * what the tab shows and what its controls start. Each test signs in first, then calls
 * openMembershipTab, which builds MainActivity from the intent ActivityPresenter queued, selects
 * tab index 1, reaches the nested membership fragment through the pager's and the container's
 * fragment managers, and waits for the tab to finish loading. That helper sets mMainController,
 * mMain and mTab, which tests use afterwards to pause and resume the screen, to read the
 * activities it started and to find the child fragments the tab opens.
 */
package net.lantavel.fragments.membership;

import static net.lantavel.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;
import android.sdk.iclarity.co.uk.sdk.api.models.AwardType;
import android.sdk.iclarity.co.uk.sdk.api.models.ExternalAuthProviderType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import net.lantavel.Activities.ActiveRewardsActivity;
import net.lantavel.Activities.EditDetailsActivity;
import net.lantavel.Activities.HistoryRewardsActivity;
import net.lantavel.Activities.MainActivity;
import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.TestApp.Answer;
import net.lantavel.Wait;
import net.lantavel.dialogs.ChangePasswordDialog;
import net.lantavel.fragments.offers.OffersSeeMoreFragment;
import net.lantavel.iClarityApi.Account;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.Reward;
import net.lantavel.utils.AppState;
import net.lantavel.utils.helper.ActivityPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Membership tab of the main screen, as the member uses it: the card, the points, the offers
 * the points lead to, and what its buttons and floating menu open.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipFragmentTest {

    private Application mApp;
    /**
     * Kept so a test can drive the lifecycle, as the pause then resume does when a change made
     * through the API must show on returning to the tab.
     */
    private ActivityController<MainActivity> mMainController;
    private MainActivity mMain;
    /**
     * The pager's page fragment that holds the tab; fragments the tab opens, such as offer details
     * and the barcode, are looked up in its child fragment manager.
     */
    private Fragment mTab;

    @Before
    public void setUp() {
        mApp = TestApp.start();
        // The static flag outlives a single test, so each test starts it at false and one test's
        // setting cannot reach the next.
        AppState.membershipChange = false;
    }

    /** Opens the main screen, goes to the Membership tab and waits until it has loaded. */
    private View openMembershipTab() {
        ActivityPresenter.startMainActivity(mApp);
        // The activity is built from the intent that startMainActivity queued, so it starts as the
        // app would start it; setup takes it through create, start and resume.
        mMainController = Robolectric.buildActivity(MainActivity.class, TestApp.nextStarted()).setup();
        mMain = mMainController.get();
        ((TabLayout) mMain.findViewById(R.id.tabs)).getTabAt(1).select();
        ViewPager pager = mMain.findViewById(R.id.viewpager);
        // Page fragments of a ViewPager are tagged "android:switcher:" plus the pager id plus the
        // position, and position 1 is the tab just selected.
        mTab = mMain.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1");
        View view = mTab.getChildFragmentManager().findFragmentByTag("MembershipFragment").getView();
        // Loading counts as done only when the card number text is non-empty and the progress view
        // is GONE; checking just one of these could let the assertions read a half-filled tab.
        Wait.until(() -> text(view, R.id.loyaltyCardTxt).length() > 0 && view.findViewById(R.id.progress).getVisibility() == View.GONE);
        return view;
    }

    @Test
    public void showsTheMembersNameGroupedCardNumberAndPoints() {
        TestApp.signIn();

        View tab = openMembershipTab();

        // The expected balance is read from the server through the API client, not written into
        // the test, so the check holds whatever points the signed-in account has; await blocks
        // until the callback answers.
        Account account = await((Answer<Account> result) -> IClarityApiClient.getInstanceForApplication(mApp).getAccountDetails(result)).value;
        assertEquals("Anna Price", text(tab, R.id.nameTxt));
        // The card number is shown in hyphen-separated groups; the barcode test below checks the
        // same digits undivided.
        assertEquals("6331-1000-0000-0000-01", text(tab, R.id.loyaltyCardTxt));
        assertEquals(String.valueOf(account.getPointBalance().intValue()), text(tab, R.id.pointsText));
        assertEquals("anna.price@example.com", text(tab, R.id.emailTextView));
    }

    @Test
    public void offerCarouselStepsThroughTheOffersTheMemberCanTake() {
        // A new member is used so that the offers in the carousel do not depend on what other
        // tests have taken.
        TestApp.signInNewMember("carousel.member@example.com");
        View tab = openMembershipTab();
        View next = tab.findViewById(R.id.next_offer);
        View previous = tab.findViewById(R.id.previous_offer);

        assertEquals("Welcome bonus", text(tab, R.id.offer_name_txt));
        // The previous arrow is disabled at the first offer and the next arrow after one step, so
        // the carousel here holds exactly two offers.
        assertFalse(previous.isEnabled());
        next.performClick();
        assertEquals("Win a weekend in Edinburgh", text(tab, R.id.offer_name_txt));
        assertFalse(next.isEnabled());
        previous.performClick();
        assertEquals("Welcome bonus", text(tab, R.id.offer_name_txt));

        tab.findViewById(R.id.offer_image).performClick();
        // The click commits a fragment transaction that runs only when the main looper is drained,
        // so the details fragment is looked up after idling.
        shadowOf(Looper.getMainLooper()).idle();
        OffersSeeMoreFragment offer = (OffersSeeMoreFragment) mTab.getChildFragmentManager().findFragmentByTag("OffersSeeMoreFragment");
        assertEquals("Welcome bonus", text(offer.getView(), R.id.offerNameTxt));
    }

    @Test
    public void aChangeMadeElsewhereIsShownOnReturningToTheTab() {
        TestApp.signInNewMember("returning.member@example.com");
        View tab = openMembershipTab();
        assertEquals("0", text(tab, R.id.pointsText));
        // The points are changed through the API, not through the tab, so the 0 on screen stays
        // until the tab refreshes; the test expects pause and resume with the flag raised to show
        // 50.
        await((Answer<Reward> result) -> IClarityApiClient.getInstanceForApplication(mApp).redeemLoyaltyMemberOffer(1, AwardType.Points, result));
        AppState.membershipChange = true;

        mMainController.pause().resume();

        Wait.until(() -> "50".equals(text(tab, R.id.pointsText)));
        // The tab must lower the flag once it has shown the change.
        assertFalse(AppState.membershipChange);
    }

    @Test
    public void takingTheCarouselsOfferShowsTheNewBalanceWithoutLeavingTheMainScreen() {
        TestApp.signInNewMember("carousel.taker@example.com");
        View tab = openMembershipTab();
        tab.findViewById(R.id.offer_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OffersSeeMoreFragment offer = (OffersSeeMoreFragment) mTab.getChildFragmentManager().findFragmentByTag("OffersSeeMoreFragment");

        // Taking the offer from the details opened off the carousel must update the balance to 50
        // and move the carousel past the taken offer, all while the tab stays in place.
        offer.getView().findViewById(R.id.get_offer).performClick();

        Wait.until(() -> "50".equals(text(tab, R.id.pointsText)) && !"Welcome bonus".equals(text(tab, R.id.offer_name_txt)));
    }

    @Test
    public void tappingTheCardShowsItsBarcodeAndCloseReturns() {
        TestApp.signIn();
        View tab = openMembershipTab();

        tab.findViewById(R.id.loyaltyCardTxt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View card = mTab.getChildFragmentManager().findFragmentByTag("BarcodeFragment").getView();
        ImageView barcode = card.findViewById(R.id.barcodeImage);
        // The barcode image is filled in later, so the test waits for a drawable before decoding
        // it.
        Wait.until(() -> barcode.getDrawable() != null);

        assertEquals("6331-1000-0000-0000-01", text(card, R.id.cardNumberTxt));
        // The barcode encodes the card digits without the hyphens used in the text.
        assertEquals("633110000000000001", TestApp.decode(barcode));
        card.findViewById(R.id.closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Close must remove the barcode fragment from the child manager and leave the tab visible
        // again.
        assertNull(mTab.getChildFragmentManager().findFragmentByTag("BarcodeFragment"));
        assertTrue(tab.isShown());
    }

    @Test
    public void referAFriendSharesTheReferralCode() {
        TestApp.signIn();
        View tab = openMembershipTab();

        tab.findViewById(R.id.refer_friend).performClick();
        // The dialog's confirm button starts a share chooser, and the shared text must hold the
        // member's referral code with a space on each side.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        Intent chooser = TestApp.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(" ANNA1001 "));
    }

    @Test
    public void buttonsAndMenuOpenRewardsHistoryEditDetailsAndChangePassword() {
        TestApp.signIn();
        View tab = openMembershipTab();

        tab.findViewById(R.id.activeRewardsButton).performClick();
        // Rewards and history start as plain activities, checked by their component class names.
        assertEquals(ActiveRewardsActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        tab.findViewById(R.id.historyRewardsButton).performClick();
        assertEquals(HistoryRewardsActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());

        tab.findViewById(R.id.btn_edit_details).performClick();
        // The edit-details start is read only after the looper is run 250 ms forward, because it
        // is not there right after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        IntentForResult edit = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(EditDetailsActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The start must carry this request code and the current account as a parcelable extra,
        // and the account's card is the undivided number.
        assertEquals(894, edit.requestCode);
        Account account = edit.intent.getParcelableExtra(MembershipFragment.EXTRA_CURRENT_ACCOUNT);
        assertEquals("633110000000000001", account.getLoyaltyCard());

        assertEquals(View.VISIBLE, tab.findViewById(R.id.change_password).getVisibility());
        tab.findViewById(R.id.change_password).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChangePasswordDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changePasswordIsNotOfferedToAMemberWithoutAPassword() {
        // Signs in with an external provider token instead of an email and password; such an
        // account has no password, so the change-password button must be GONE.
        await((Answer<Auth> result) -> IClarityApiClient.getInstanceForApplication(mApp)
                .obtainLocalAccessToken(ExternalAuthProviderType.Google, "google-token-tom-baker", result));

        View tab = openMembershipTab();

        assertEquals("Tom Baker", text(tab, R.id.nameTxt));
        assertEquals(View.GONE, tab.findViewById(R.id.change_password).getVisibility());
    }

    private static String text(View view, int id) {
        // The cast means an id that names any view other than a TextView fails with
        // ClassCastException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

/*
 * Opens offers from the main screen's offers tab and takes them in each way the details screen
 * allows: a confirmed points purchase, an offer with no cost, a staff code, and the done button.
 * Results are read back through the API client directly (point balance, newest reward), and on
 * screen through dialogs, toasts, the reward code screen and the offer leaving the reloaded list.
 * Each of these is polled with Wait.until because the answers arrive on the main looper. Other
 * tests check the notice shown when points are short, the server's refusal of an offer already
 * taken, and a done request that fails after the activity is destroyed.
 */
package net.lantavel.dialogs;

import static net.lantavel.TestApp.await;
import static net.lantavel.TestApp.offerNames;
import static net.lantavel.TestApp.offersList;
import static net.lantavel.TestApp.openOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.sdk.iclarity.co.uk.sdk.IClarity;
import android.sdk.iclarity.co.uk.sdk.api.models.AwardType;
import android.sdk.iclarity.co.uk.sdk.api.models.RewardSearchCriteria;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import net.lantavel.Activities.MainActivity;
import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.TestApp.Answer;
import net.lantavel.Wait;
import net.lantavel.fragments.membership.rewards.RewardRedeemInfoFragment;
import net.lantavel.fragments.offers.OffersSeeMoreFragment;
import net.lantavel.iClarityApi.Account;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.PagedResult;
import net.lantavel.iClarityApi.Reward;
import net.lantavel.utils.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Taking an offer from its details screen: for points after the member confirms the cost, or with
 * a member of staff's code; and what the member sees when it cannot be taken.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeOfferTest {

    private Application mApp;
    /**
     * One client bound to the application, used for balance and reward checks that bypass the
     * screens.
     */
    private IClarityApiClient mClient;

    @Before
    public void setUp() {
        mApp = TestApp.start();
        mClient = IClarityApiClient.getInstanceForApplication(mApp);
        // Reset before each test because the confirmed-offer test expects taking an offer to set
        // this static flag to true.
        AppState.offersChange = false;
    }

    @Test
    public void confirmedOfferCostsItsPointsAndShowsTheNewRewardsCode() {
        TestApp.signIn();
        // Read before taking, so the later check is relative: with 1000 points here, 600 are
        // expected after the 400-point offer.
        double points = balance();
        MainActivity main = TestApp.offersTab();
        openOffer(main, "£10 off a spa day").getView().findViewById(R.id.get_offer).performClick();

        // The click shows a confirmation as the latest dialog, naming the offer and its cost
        // formatted from the get_it_now_cost string with 400.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("£10 off a spa day", text(confirm.findViewById(R.id.get_it_now_name)));
        assertEquals(mApp.getString(R.string.get_it_now_cost, 400), text(confirm.findViewById(R.id.get_it_now_cost)));
        confirm.findViewById(R.id.get_it_now_confirm).performClick();

        // The reward code screen is found as a child fragment of the page at index 2 under
        // RewardRedeemInfoFragment.TAG; the wait also needs its code text filled, since the
        // fragment can exist before the code is set.
        Fragment page = TestApp.tab(main, 2);
        Wait.until(() -> {
            Fragment code = page.getChildFragmentManager().findFragmentByTag(RewardRedeemInfoFragment.TAG);
            return code != null && text(code.getView().findViewById(R.id.codeTxt)).length() > 0;
        });
        String code = text(page.getChildFragmentManager().findFragmentByTag(RewardRedeemInfoFragment.TAG).getView().findViewById(R.id.codeTxt));
        // Requests a single reward with empty search criteria and takes the first entry, expected
        // to be the one just created, to compare its code with the one shown.
        Reward newest = await((Answer<PagedResult<Reward>> result) -> mClient.getLoyaltyMemberRewards(
                new RewardSearchCriteria(null, null), false, 1, 1, result)).value.getData().get(0);
        assertEquals(newest.getCode(), code);
        assertEquals(points - 400, balance(), 0);
        // Only observable because setUp cleared the flag before the test.
        assertTrue(AppState.offersChange);

        // Taken as often as it may be, it leaves the list the code screen closes to.
        page.getChildFragmentManager().findFragmentByTag(RewardRedeemInfoFragment.TAG).getView().findViewById(R.id.closeBtn).performClick();
        Wait.until(() -> !offerNames(offersList(main)).contains("£10 off a spa day"));
    }

    @Test
    public void offerWithoutCostIsTakenAtOnce() {
        // A fresh account for this test, so the balance below is checked as an absolute 50 rather
        // than against an earlier read.
        TestApp.signInNewMember("offers.welcome@example.com");
        MainActivity main = TestApp.offersTab();

        openOffer(main, "Welcome bonus").getView().findViewById(R.id.get_offer).performClick();

        // With no cost there is no confirmation dialog; the success toast is the signal that the
        // offer was taken.
        Wait.until(() -> mApp.getString(R.string.successful_collect).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(50, balance(), 0);
        Wait.until(() -> !offerNames(offersList(main)).contains("Welcome bonus"));
    }

    @Test
    public void offerOutOfReachShowsWhy() {
        TestApp.signInNewMember("offers.newcomer@example.com");
        MainActivity main = TestApp.offersTab();

        // Too few points: a notice instead of the button.
        View spaDay = openOffer(main, "£10 off a spa day").getView();
        // A new member's balance is short of this offer's 400 points, and the notice replaces the
        // button rather than disabling it.
        assertEquals(View.VISIBLE, spaDay.findViewById(R.id.notEnoughPoints).getVisibility());
        assertEquals(View.GONE, spaDay.findViewById(R.id.get_offer).getVisibility());
        spaDay.findViewById(R.id.closeBtn).performClick();

        // Taken meanwhile on another device: the server's refusal.
        View bonus = openOffer(main, "Welcome bonus").getView();
        // Redeems offer 1 for points straight through the client while the details screen is still
        // open, so the click that follows sends a request the server refuses, and that refusal's
        // text is the toast awaited.
        await((Answer<Reward> result) -> mClient.redeemLoyaltyMemberOffer(1, AwardType.Points, result));
        bonus.findViewById(R.id.get_offer).performClick();
        Wait.until(() -> "You have already taken this offer.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void staffCodeConfirmsThePinOfferAndTheServerAwardsIt() {
        TestApp.signIn();
        double points = balance();
        MainActivity main = TestApp.offersTab();
        // This offer has an enter_pin button whose click opens a dialog asking for a member of
        // staff's code.
        OffersSeeMoreFragment offer = openOffer(main, "Spa visit: 150 points");
        offer.getView().findViewById(R.id.enter_pin).performClick();
        Dialog staff = ShadowDialog.getLatestDialog();
        EditText code = staff.findViewById(R.id.employee_code);

        // Confirming with the field still empty is refused on the device with an error on the
        // field.
        staff.findViewById(R.id.employee_code_confirm).performClick();
        assertEquals(mApp.getString(R.string.err_employee_code_empty), code.getError().toString());

        code.setText("4711");
        staff.findViewById(R.id.employee_code_confirm).performClick();

        // The details fragment being removed marks the server's award; the balance must then have
        // risen by exactly 150.
        Wait.until(() -> !offer.isAdded());
        assertEquals(points + 150, balance(), 0);
        Wait.until(() -> !offerNames(offersList(main)).contains("Spa visit: 150 points"));
    }

    @Test
    public void doneSendsTheOffersEventAndCloseReturnsToTheReloadedList() {
        TestApp.signInNewMember("offers.walker@example.com");
        MainActivity main = TestApp.offersTab();
        OffersSeeMoreFragment offer = openOffer(main, "Harbour walk: 30 points");
        // This offer has no get_offer button and is collected with the done button instead.
        assertEquals(View.GONE, offer.getView().findViewById(R.id.get_offer).getVisibility());

        offer.getView().findViewById(R.id.button_done).performClick();

        // The answer comes later, so the wait is for an AlertDialog to become the latest dialog;
        // its message is the success string and the fresh account then holds 30 points.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.successful_collect), text(done.findViewById(android.R.id.message)));
        assertEquals(30, balance(), 0);
        // OK should both remove the details fragment and show a list reloaded without the offer,
        // so the two conditions are awaited together.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> !offer.isAdded() && !offerNames(offersList(main)).contains("Harbour walk: 30 points"));
    }

    @Test
    public void aDoneThatFailsAfterTheMemberLeftIsDropped() {
        TestApp.signInNewMember("offers.walker.away@example.com");
        // The controller is kept so that the activity can be paused, stopped and destroyed while
        // the done request is still out.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        View done = openOffer(main, "Harbour walk: 30 points").getView().findViewById(R.id.button_done);
        // Revoking the refresh token and expiring the access token makes the done request fail
        // when it reaches the server.
        StandInServer server = StandInServer.start();
        server.revokeRefreshToken(IClarity.sessionProvider.getRefreshToken());
        server.expireAccessToken(IClarity.sessionProvider.getAccessToken());

        // Click, finish and destroy run in this order so the failed answer arrives only after the
        // member has left the screen.
        done.performClick();
        main.finish();
        screen.pause().stop().destroy();

        // Passes once the late failure has been handled and the button enabled again, with the
        // activity already gone.
        Wait.until(done::isEnabled);
    }

    /**
     * The point balance from the account details, awaited; callers compare it using a delta of 0.
     */
    private double balance() {
        return await((Answer<Account> result) -> mClient.getAccountDetails(result)).value.getPointBalance();
    }

    /**
     * Casts to TextView, so it is only called on views that are text views in the layout.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}

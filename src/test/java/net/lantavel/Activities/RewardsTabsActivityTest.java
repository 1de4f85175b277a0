/*
 * Robolectric tests that drive the rewards screens against the server the API client talks to.
 * Each test signs a member in through TestApp and arranges rewards or points with mClient,
 * awaiting each call. It then opens the active or history screen from a plain caller activity and
 * follows the start into mScreen. Helpers select a tab and wait for its progress view to hide,
 * then find pages and pushed detail fragments by tag in that tab's container fragment. Results are
 * checked in the views, in toasts, in the static AppState.membershipChange flag, and on the server
 * through the same client.
 */
package net.lantavel.Activities;

import static net.lantavel.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.sdk.iclarity.co.uk.sdk.IClarity;
import android.sdk.iclarity.co.uk.sdk.api.ApiFactory;
import android.sdk.iclarity.co.uk.sdk.api.models.InitiatePaymentBody;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberReward;
import android.sdk.iclarity.co.uk.sdk.api.models.RewardSearchCriteria;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.TestApp.Answer;
import net.lantavel.Wait;
import net.lantavel.fragments.common.BaseContainerFragment;
import net.lantavel.fragments.membership.rewards.RewardRedeemInfoFragment;
import net.lantavel.fragments.membership.rewards.RewardSeeMoreFragment;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.OrderResponse;
import net.lantavel.iClarityApi.PagedResult;
import net.lantavel.iClarityApi.PaymentResponse;
import net.lantavel.iClarityApi.PointHistoryItem;
import net.lantavel.iClarityApi.Reward;
import net.lantavel.utils.AppState;
import net.lantavel.utils.helper.ActivityPresenter;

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
 * The screens the Membership tab opens: active rewards with active prize draws, and points
 * history with past prize draws; a reward's details, its code, using it and its links.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTabsActivityTest {

    /**
     * Text of the toast the server's refusal produces when a reward has already been redeemed.
     */
    private static final String USED = "This reward has already been used.";

    private Application mApp;
    /** The screen the starters are called from (the main screen, in the app). */
    private Activity mCaller;
    /**
     * The app's API client for mApp, used to set up data and read server state back outside the
     * UI.
     */
    private IClarityApiClient mClient;
    /**
     * Each test must set this before page, list, container or open are called, since they all read
     * it.
     */
    private RewardsTabsActivity mScreen;

    @Before
    public void setUp() {
        // TestApp.start comes first because it returns the application that the client and the
        // caller are then made for.
        mApp = TestApp.start();
        mClient = IClarityApiClient.getInstanceForApplication(mApp);
        mCaller = Robolectric.setupActivity(Activity.class);
    }

    /** A new member who has bought vineyard tours at checkout: one reward each. */
    private List<Reward> newMemberWithTours(String email, int tours) {
        // Signs the member in first, so the payment and order below belong to this member.
        TestApp.signInNewMember(email);
        // The order id from this payment is what placeOrder needs next.
        PaymentResponse order = await((Answer<PaymentResponse> result) -> mClient.initiatePayment(new InitiatePaymentBody(7, tours, "CARD"), result)).value;
        // Placing the order must succeed before the rewards are read back.
        assertTrue(await((Answer<OrderResponse> result) -> mClient.placeOrder(order.getOrderId(), result)).succeeded);
        // Only page 1 with a page size of 10 is returned, so 12 tours give a list of 10 rewards
        // here.
        return await((Answer<PagedResult<Reward>> result) -> mClient.getLoyaltyMemberRewards(
                new RewardSearchCriteria(null, null), true, 1, 10, result)).value.getData();
    }

    /** The page on the given tab of the screen, once it has loaded. */
    private View page(int tab) {
        ((TabLayout) mScreen.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Idling the main looper lets the tab switch's fragment work run before the page fragment
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The first child fragment of the tab's container is the tab's own page, beneath any
        // detail screens pushed later.
        View page = container(tab).getChildFragmentManager().getFragments().get(0).getView();
        // A hidden progress view is taken to mean the page's first load has finished; Wait.until
        // polls for it.
        Wait.until(() -> page.findViewById(R.id.progress).getVisibility() == View.GONE);
        return page;
    }

    private ListView list(int tab) {
        return page(tab).findViewById(R.id.listView);
    }

    private BaseContainerFragment container(int tab) {
        ViewPager pager = mScreen.findViewById(R.id.viewPager);
        // A ViewPager fragment adapter tags each page as "android:switcher:<pager id>:<position>",
        // and tab index equals pager position.
        return (BaseContainerFragment) mScreen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab);
    }

    private ListView openActiveRewards() {
        // Opens the screen from mCaller as the main screen would, then follows the start; tab 0
        // lists active rewards.
        ActivityPresenter.startActiveRewardsActivity(mCaller);
        mScreen = TestApp.followStart();
        return list(0);
    }

    /** Taps the row and returns the screen it opens on top of the tab. */
    private View open(ListView list, int row, String tag) {
        // No row view is passed, and the row number serves as both position and id.
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        // Searches the container of whichever tab is current, so the helper works on any tab.
        return container(((ViewPager) mScreen.findViewById(R.id.viewPager)).getCurrentItem()).getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void confirm() {
        // Presses confirm on the most recent dialog, which is the confirmation a use button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void activeRewardsListTheRewardsNotUsedYetPageByPageAndARowOpensOne() {
        // Twelve tours give 12 rewards, and using one leaves 11 active ones: a first page of 10,
        // then 1 more on the next page.
        long used = newMemberWithTours("active.rewards@example.com", 12).get(0).getId();
        await((Answer<Void> result) -> mClient.redeemLoyaltyMemberReward(used, result));

        ListView list = openActiveRewards();

        assertEquals(10, list.getAdapter().getCount());
        // Selecting the last loaded row (index 9) triggers the request for the next page.
        list.setSelection(9);
        Wait.until(() -> list.getAdapter().getCount() == 11);
        // None of the 11 rows may be the reward used before the screen opened.
        for (int i = 0; i < 11; i++)
            assertFalse(used == ((Reward) list.getAdapter().getItem(i)).getId());
        assertEquals("Vineyard tour for two", text(list.getAdapter().getView(0, null, list), R.id.rewardNameTxt));
        View reward = open(list, 0, RewardSeeMoreFragment.TAG);
        assertEquals("Vineyard tour for two", text(reward, R.id.nameTxt));
        assertTrue(reward.findViewById(R.id.use_reward).isShown());
        assertTrue(reward.findViewById(R.id.show_code).isShown());
    }

    @Test
    public void usingARewardMarksItUsedOnTheServerAndTakesItOffTheList() {
        newMemberWithTours("use.reward@example.com", 2);
        ListView list = openActiveRewards();
        View reward = open(list, 0, RewardSeeMoreFragment.TAG);
        // The id of row 0, which is the reward whose details were just opened.
        long used = ((Reward) list.getAdapter().getItem(0)).getId();
        // Cleared so that a later true value can only come from this use.
        AppState.membershipChange = false;

        reward.findViewById(R.id.use_reward).performClick();
        confirm();

        // Two rewards less the used one leaves a single row.
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertNotNull(await((Answer<Reward> result) -> mClient.getReward(used, result)).value.getRedemptionDate());
        assertTrue(AppState.membershipChange);
        assertFalse(used == ((Reward) list.getAdapter().getItem(0)).getId());
        // After a successful use, the details screen is removed from tab 0.
        assertNull(container(0).getChildFragmentManager().findFragmentByTag(RewardSeeMoreFragment.TAG));
    }

    @Test
    public void usingARewardAlreadyUsedShowsTheServersRefusal() {
        List<Reward> rewards = newMemberWithTours("used.elsewhere@example.com", 1);
        ListView list = openActiveRewards();
        View reward = open(list, 0, RewardSeeMoreFragment.TAG);
        // Redeemed through the client after the details are already open, so the screen still
        // offers the use and the server refuses it.
        await((Answer<Void> result) -> mClient.redeemLoyaltyMemberReward(rewards.get(0).getId(), result));

        reward.findViewById(R.id.use_reward).performClick();
        confirm();

        Wait.until(() -> USED.equals(ShadowToast.getTextOfLatestToast()));
        // The details stay on screen after the refusal.
        assertTrue(reward.isShown());
    }

    @Test
    public void showCodeShowsTheCodeAsQrCodeAndBarcode() {
        newMemberWithTours("show.code@example.com", 1);
        ListView list = openActiveRewards();
        Reward reward = (Reward) list.getAdapter().getItem(0);

        open(list, 0, RewardSeeMoreFragment.TAG).findViewById(R.id.show_code).performClick();
        // Idling lets the code fragment's addition run before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View code = container(0).getChildFragmentManager().findFragmentByTag(RewardRedeemInfoFragment.TAG).getView();
        // The code text fills in asynchronously, so the test polls until it is non-empty.
        Wait.until(() -> text(code, R.id.codeTxt).length() > 0);

        assertEquals(reward.getCode(), text(code, R.id.codeTxt));
        assertTrue(code.findViewById(R.id.qrCode).isShown());
        // The QR image is decoded back and compared with the reward's code.
        assertEquals(reward.getCode(), TestApp.decode(code.findViewById(R.id.qrCode)));
        // The switch button replaces the QR code with the barcode.
        code.findViewById(R.id.btn_switch_codes).performClick();
        assertFalse(code.findViewById(R.id.qrCode).isShown());
        assertTrue(code.findViewById(R.id.barcode).isShown());
        assertEquals(reward.getCode(), TestApp.decode(code.findViewById(R.id.barcode)));
        code.findViewById(R.id.btn_copy).performClick();
        // Copy places the code as the first item of the primary clip.
        assertEquals(reward.getCode(), mApp.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void usingARewardFromItsCodeMarksItUsedAndReturnsToItsDetails() {
        newMemberWithTours("use.from.code@example.com", 2);
        ListView list = openActiveRewards();
        long used = ((Reward) list.getAdapter().getItem(0)).getId();
        View reward = open(list, 0, RewardSeeMoreFragment.TAG);
        reward.findViewById(R.id.show_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View code = container(0).getChildFragmentManager().findFragmentByTag(RewardRedeemInfoFragment.TAG).getView();
        Wait.until(() -> text(code, R.id.codeTxt).length() > 0);

        code.findViewById(R.id.btn_use_reward).performClick();
        confirm();

        // Using from the code screen leads back to the details, which show the used text, while
        // the list drops to one row.
        Wait.until(() -> reward.findViewById(R.id.reward_used_text).isShown() && list.getAdapter().getCount() == 1);
        assertNotNull(await((Answer<Reward> result) -> mClient.getReward(used, result)).value.getRedemptionDate());
        assertNull(container(0).getChildFragmentManager().findFragmentByTag(RewardRedeemInfoFragment.TAG));
        assertEquals(mApp.getString(R.string.reward_used), text(reward, R.id.reward_used_text));
        assertFalse(reward.findViewById(R.id.use_reward).isShown());
    }

    @Test
    public void leavingTheScreenBeforeTheServerAnswersAUseStillMarksTheRewardUsed() {
        long used = newMemberWithTours("use.and.leave@example.com", 1).get(0).getId();
        // Built with a controller rather than through the caller, so the test can take the
        // activity down to destroy itself.
        ActivityController<ActiveRewardsActivity> screen = Robolectric.buildActivity(ActiveRewardsActivity.class).setup();
        mScreen = screen.get();
        open(list(0), 0, RewardSeeMoreFragment.TAG).findViewById(R.id.show_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View code = container(0).getChildFragmentManager().findFragmentByTag(RewardRedeemInfoFragment.TAG).getView();
        AppState.membershipChange = false;

        code.findViewById(R.id.btn_use_reward).performClick();
        confirm();
        // Going back and destroying the screen straight after confirming means the server's answer
        // arrives after the screen has gone.
        mScreen.findViewById(R.id.buttonBack).performClick();
        screen.pause().stop().destroy();

        // The flag turning true shows the use completed even though the screen was destroyed.
        Wait.until(() -> AppState.membershipChange);
        assertNotNull(await((Answer<Reward> result) -> mClient.getReward(used, result)).value.getRedemptionDate());
    }

    @Test
    public void rewardsRetailerOpensItsStoresAndAStoreOpensTheMapsLink() {
        newMemberWithTours("reward.links@example.com", 1);
        ListView list = openActiveRewards();

        View reward = open(list, 0, RewardSeeMoreFragment.TAG);
        assertEquals("Camel Valley Vineyard", text(reward, R.id.storeValueTxt));
        reward.findViewById(R.id.storeValueTxt).performClick();
        // Intents are compared in their URI form because Intent does not define value equality.
        assertEquals(RetailerStoresActivity.getIntent(mScreen, 3, "Camel Valley Vineyard").toUri(0), TestApp.nextStarted().toUri(0));

        // A reward that exists only locally, parsed with the SDK's Gson from JSON, whose store has
        // a point of interest with coordinates.
        Reward atStore = new Reward(ApiFactory.getGson().fromJson("{\"id\": 99, \"name\": \"Tasting\", \"store\": {\"name\": \"Vinoteca Bath\","
                + " \"pointOfInterest\": {\"latitude\": 51.3822, \"longitude\": -2.362}}}", LoyaltyMemberReward.class));
        // Pushed straight onto tab 0's container with the zoom animations, as a row tap would do.
        container(0).addFragment(RewardSeeMoreFragment.newInstance(atStore), true, R.anim.zoom_in, R.anim.zoom_out);
        shadowOf(Looper.getMainLooper()).idle();
        View store = container(0).getChildFragmentManager().findFragmentByTag(RewardSeeMoreFragment.TAG).getView();
        assertEquals("Vinoteca Bath", text(store, R.id.storeValueTxt));
        store.findViewById(R.id.storeValueTxt).performClick();
        Intent maps = TestApp.nextStarted();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The maps link carries the store's latitude and longitude as the destination address.
        assertEquals("http://maps.google.com/maps?daddr=51.3822,-2.362", maps.getDataString());
    }

    @Test
    public void pointsHistoryShowsTheMembersPointsAndTheNextPageOnScrolling() {
        TestApp.signIn();
        // The member's first 20 points, fetched through the client, give the order the screen must
        // show; the screen loads them 10 at a time.
        List<PointHistoryItem> points = await((Answer<PagedResult<PointHistoryItem>> result) -> mClient.getLoyaltyMemberPoints(null, null, 1, 20, result)).value.getData();
        ActivityPresenter.startHistoryRewardsActivity(mCaller);
        mScreen = TestApp.followStart();

        ListView list = list(0);

        assertEquals(descriptions(points.subList(0, 10)), rows(list, R.id.pointsDescriptionTxt));
        // Finds the row by its description so the value and date checks do not depend on that
        // row's position.
        int bath = rows(list, R.id.pointsDescriptionTxt).indexOf("Purchase at Vinoteca Bath");
        assertEquals("+350", text(list.getAdapter().getView(bath, null, list), R.id.pointsValueTxt));
        assertEquals("21-11-2026", text(list.getAdapter().getView(bath, null, list), R.id.pointsDateTxt));
        list.setSelection(9);
        Wait.until(() -> list.getAdapter().getCount() > 10);
        // After the scroll loads the next page, the list matches all the points the client
        // returned.
        assertEquals(descriptions(points), rows(list, R.id.pointsDescriptionTxt));
    }

    @Test
    public void aNextPageOfPointsThatFailedIsAskedForAgainOnTheNextScroll() {
        TestApp.signIn();
        List<PointHistoryItem> points = await((Answer<PagedResult<PointHistoryItem>> result) -> mClient.getLoyaltyMemberPoints(null, null, 1, 20, result)).value.getData();
        ActivityPresenter.startHistoryRewardsActivity(mCaller);
        mScreen = TestApp.followStart();
        // Visits the prize draw tab first; list(0) then selects tab 0 again and waits for it to
        // load.
        page(1);
        ListView list = list(0);
        StandInServer server = StandInServer.start();
        // Revoking the refresh token and expiring the access token makes the next page request
        // fail.
        server.revokeRefreshToken(IClarity.sessionProvider.getRefreshToken());
        server.expireAccessToken(IClarity.sessionProvider.getAccessToken());

        list.setSelection(9);
        // The failed page request ends in a toast.
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // A fresh sign-in gives the client a valid session again.
        TestApp.signIn();
        // Scrolling back to the top and down again is what fires the next-page request a second
        // time.
        list.setSelection(0);
        list.setSelection(9);

        Wait.until(() -> list.getAdapter().getCount() > 10);
        assertEquals(descriptions(points), rows(list, R.id.pointsDescriptionTxt));
    }

    @Test
    public void prizeDrawTabsListTheActiveAndPastDrawsAndARowOpensOne() {
        TestApp.signIn();
        ActivityPresenter.startActiveRewardsActivity(mCaller);
        mScreen = TestApp.followStart();

        ListView active = list(1);
        assertEquals(List.of("Win a weekend in Edinburgh"), rows(active, R.id.prizeDrawNameTxt));
        // The draw details fragment is found by this literal tag.
        View draw = open(active, 0, "PrizeDrawSeeMoreFragment");
        assertEquals("Win a weekend in Edinburgh", text(draw, R.id.nameTxt));
        assertEquals("15-01-2031", text(draw, R.id.drawDateValueTxt));
        // Back pops only the draw details; the screen itself stays open.
        mScreen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(container(1).getChildFragmentManager().findFragmentByTag("PrizeDrawSeeMoreFragment"));
        assertFalse(mScreen.isFinishing());

        // On the history screen, tab 1 lists past draws rather than active ones.
        ActivityPresenter.startHistoryRewardsActivity(mCaller);
        mScreen = TestApp.followStart();
        assertEquals(List.of("Win a case of Cornish wine"), rows(list(1), R.id.prizeDrawNameTxt));
    }

    @Test
    public void aNewMemberIsToldThereAreNoRewardsPrizeDrawsOrPoints() {
        TestApp.signInNewMember("nothing.yet@example.com");
        ActivityPresenter.startActiveRewardsActivity(mCaller);
        mScreen = TestApp.followStart();

        assertEquals(mApp.getString(R.string.no_active_rewards_found), shown(page(0), R.id.noDataFound));
        assertEquals(mApp.getString(R.string.no_prize_draws_found), shown(page(1), R.id.noDataFound));
        ActivityPresenter.startHistoryRewardsActivity(mCaller);
        mScreen = TestApp.followStart();
        assertEquals(mApp.getString(R.string.no_points_history), shown(page(0), R.id.nopointshistory));
        assertEquals(mApp.getString(R.string.no_prize_draws_found), shown(page(1), R.id.noDataFound));
    }

    /** The text of the view, which must be shown. */
    private static String shown(View page, int id) {
        // Fails the test if the view is not shown, and only then reads its text.
        assertTrue(page.findViewById(id).isShown());
        return text(page, id);
    }

    private static List<String> descriptions(List<PointHistoryItem> points) {
        List<String> descriptions = new ArrayList<>();
        for (PointHistoryItem point : points)
            descriptions.add(point.getDescription());
        return descriptions;
    }

    /** The text each row of the list shows in the view with the given id. */
    private static List<String> rows(ListView list, int id) {
        List<String> rows = new ArrayList<>();
        // Calling getView with no convertView inflates each row, so rows beyond the visible area
        // are read as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(text(list.getAdapter().getView(i, null, list), id));
        return rows;
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

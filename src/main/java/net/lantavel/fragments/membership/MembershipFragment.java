/*
 * Shows the signed-in member's account (name, loyalty card, point balance, photo and email) and,
 * when the use_points resource flag is set, a carousel of offers with a circular bar showing the
 * balance against each offer's point value. onCreateView binds the views and calls reload, which
 * requests the account. On success the account is stored and the drawer, password action and
 * details are refreshed, and then the first page of offers is loaded if the carousel is enabled.
 * Offers are fetched in pages of mPageSize and appended to mOffers, and nextOffer requests another
 * page when the user steps past the last loaded offer, guarded by mLock. Clicks are routed through
 * onClick to the carousel, dialogs, activities and child fragments pushed onto the parent
 * container.
 */
package net.lantavel.fragments.membership;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberOfferSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.OfferSortKey;
import android.sdk.iclarity.co.uk.sdk.api.models.SortDirection;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import net.lantavel.Activities.EditDetailsActivity;
import net.lantavel.Activities.MainActivity;
import net.lantavel.MyApplication;
import net.lantavel.R;
import net.lantavel.dialogs.ChangePasswordDialog;
import net.lantavel.dialogs.ConfirmationDialog;
import net.lantavel.fragments.common.BaseContainerFragment;
import net.lantavel.fragments.common.BaseFragment;
import net.lantavel.fragments.offers.OffersSeeMoreFragment;
import net.lantavel.iClarityApi.Account;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.Offer;
import net.lantavel.iClarityApi.PagedResult;
import net.lantavel.utils.AppState;
import net.lantavel.utils.RoundedTransformation;
import net.lantavel.utils.SessionProvider;
import net.lantavel.utils.Size;
import net.lantavel.utils.Utils;
import net.lantavel.utils.helper.ActivityPresenter;
import net.lantavel.viewpagerhelpers.FragmentDataReloader;

import toan.android.floatingactionmenu.FloatingActionsMenu;

/**
 * Serves as its own click handler, as the listener for the account request, and as the confirm
 * listener for the refer-a-friend dialog.
 */
public class MembershipFragment extends BaseFragment implements FragmentDataReloader, View.OnClickListener, IClarityApiListener<Account>, ConfirmationDialog.OnConfirmListener {

    /**
     * Intent extra key under which onEditDetailsClick passes the current account to
     * EditDetailsActivity.
     */
    public static final String EXTRA_CURRENT_ACCOUNT = "CurrentAccount";

    /**
     * Appended unchanged to the account's profile image URL by getGravatarImageUrl when no social
     * photo is stored.
     */
    private static final String GRAVATAR_IMAGE_URL_PARAMS = "&s=700";

    private final String TAG = MembershipFragment.class.getSimpleName();

    private Context mContext;
    private View mChangePassword;
    private View mEditDetails;

    private TextView mHistory;
    private TextView mActiveRewards;
    private View mReferFriend;
    private ImageView mProfileImage;
    private TextView mNameTxt;
    private TextView mLoyaltyCardTxt;
    private TextView mEmailTxt;
    private ProgressBar mProgress;
    /**
     * Starts as an empty Account so that reads made before the first response see an object rather
     * than null; success replaces it with the fetched account.
     */
    private Account mCurrentAccount = new Account();
    private SessionProvider mSessionProvider;
    private View mInfoPanel;

    //Offers
    private CircularSeekBar mOfferProgress;
    private TextView mPointsText;
    private TextView mRequiredPointsText;
    private FloatingActionsMenu mFabMenu;
    private ImageView mOfferImage;
    private TextView mOfferName;
    private ImageView mNextOffer;
    private ImageView mPreviousOffer;
    /**
     * Holds every offer loaded so far, across pages and in server order; mCurrentOffer indexes
     * into it.
     */
    private java.util.List<Offer> mOffers = new ArrayList<>();

    /**
     * Total offer count reported by the server; together with mPageSize and mCurrentPage it
     * decides whether another page exists.
     */
    private long mTotalOffers = 0;
    private int mCurrentOffer = 0;
    /**
     * One-based number of the last page requested. With a page size of 5 and page 2 loaded, up to
     * 10 offers are in mOffers.
     */
    private int mCurrentPage = 1;
    private int mPageSize = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private IClarityApiClient mApi;
    /**
     * Set only in nextOffer when a next-page request starts, and cleared by both offer callbacks
     * and by success when offers are disabled. Repeated taps during a fetch therefore cannot start
     * extra requests or advance the page counter twice.
     */
    private boolean mLock = false;
    /**
     * Copied from R.bool.use_points in onCreateView; it decides whether success goes on to load
     * offers.
     */
    private boolean mUseOffersComponent = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_membership, container, false);
        MyApplication app = (MyApplication) getActivity().getApplication();
        mContext = v.getContext();
        // Applied to the labels of the floating menu actions below.
        Typeface font = ResourcesCompat.getFont(mContext, R.font.ropa_sans_pro_medium);

        mProfileImage = v.findViewById(R.id.profileImage);
        mNameTxt = v.findViewById(R.id.nameTxt);

        mLoyaltyCardTxt = v.findViewById(R.id.loyaltyCardTxt);
        mLoyaltyCardTxt.setOnClickListener(this);

        mEmailTxt = v.findViewById(R.id.emailTextView);
        mProgress = v.findViewById(R.id.progress);

        mActiveRewards = v.findViewById(R.id.activeRewardsButton);
        mActiveRewards.setOnClickListener(this);
        mHistory = v.findViewById(R.id.historyRewardsButton);
        mHistory.setOnClickListener(this);

        mReferFriend = v.findViewById(R.id.refer_friend);
        // Refer-a-friend uses the same use_points flag as the offers carousel, so the two appear
        // together.
        mReferFriend.setVisibility((getResources().getBoolean(R.bool.use_points)) ? View.VISIBLE : View.GONE);
        ((TextView) mReferFriend.getTag(R.id.fab_label)).setTypeface(font);
        mReferFriend.setOnClickListener(this);

        mInfoPanel = v.findViewById(R.id.infoPanel);
        // Gives the info panel its gradient background, built in code rather than in the layout.
        mInfoPanel.setBackground(getPanelInfoBackground());

        mPointsText = v.findViewById(R.id.pointsText);

        // Offers
        mRequiredPointsText = v.findViewById(R.id.required_points_text);
        mOfferProgress = v.findViewById(R.id.offerProgressBar);
        // The seek bar only displays progress, so it is disabled to stop the user from dragging
        // it.
        mOfferProgress.setEnabled(false);

        mEditDetails = v.findViewById(R.id.btn_edit_details);
        ((TextView) mEditDetails.getTag(R.id.fab_label)).setTypeface(font);
        mEditDetails.setOnClickListener(this);

        mChangePassword = v.findViewById(R.id.change_password);
        ((TextView) mChangePassword.getTag(R.id.fab_label)).setTypeface(font);
        mChangePassword.setOnClickListener(this);

        mFabMenu = v.findViewById(R.id.fab_menu);
        mOfferImage = v.findViewById(R.id.offer_image);
        mOfferImage.setOnClickListener(this);
        mOfferName = v.findViewById(R.id.offer_name_txt);
        mNextOffer = v.findViewById(R.id.next_offer);
        mNextOffer.setOnClickListener(this);
        mPreviousOffer = v.findViewById(R.id.previous_offer);
        mPreviousOffer.setOnClickListener(this);

        mSessionProvider = new SessionProvider(mContext);
        mApi = IClarityApiClient.getInstanceForApplication(mContext);
        mUseOffersComponent = getResources().getBoolean(R.bool.use_points);
        // Hides the whole offers block when points are off, in which case no offer request is ever
        // made.
        v.findViewById(R.id.offer_component).setVisibility(mUseOffersComponent ? View.VISIBLE : View.GONE);

        // Fetches the account on every view creation, so recreating the view always refreshes the
        // data.
        reload();

        return v;
    }

    /**
     * Builds a square-cornered diagonal gradient from top-left to bottom-right: the panel colour,
     * then that colour lightened by 0.2 through Utils.lighten, then the panel colour again.
     */
    private GradientDrawable getPanelInfoBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setOrientation(GradientDrawable.Orientation.TL_BR);
        bg.setCornerRadius(0f);
        bg.setColors(new int[]{
                getResources().getColor(R.color.ms_info_panel),
                Utils.lighten(getResources().getColor(R.color.ms_info_panel), 0.2),
                getResources().getColor(R.color.ms_info_panel),

        });
        return bg;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A global flag; it is cleared before reloading so that one change causes exactly one
        // reload.
        if (AppState.membershipChange) {
            AppState.membershipChange = false;
            reload();
        }
    }


    /**
     * Turns on both the local spinner and the global loading state before the request; the
     * callbacks turn them off. An exception thrown synchronously by the call is only logged.
     */
    private void getAccountRequest() {
        mProgress.setVisibility(View.VISIBLE);
        MyApplication.setLoading(true);
        try {
            mApi.getAccountDetails(this);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Joins the names with a space when both are present, otherwise returns whichever one is
     * non-empty. For example, first name "Ann" with an empty last name gives "Ann", and two empty
     * names give "".
     */
    private String getUserScreenName() {
        String firstName = mCurrentAccount.getFirstName();
        String lastName = mCurrentAccount.getLastName();

        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            return firstName + " " + lastName;
        } else if (!TextUtils.isEmpty(firstName)) {
            return firstName;
        } else if (!TextUtils.isEmpty(lastName)) {
            return lastName;
        }
        return "";
    }

    private void showAccountDetails() {
        mNameTxt.setText(getUserScreenName());

        String loyaltyCard = mCurrentAccount.getLoyaltyCard();
        // Only 18-character card numbers are grouped; any other length is shown exactly as stored.
        if (!TextUtils.isEmpty(loyaltyCard) && loyaltyCard.length() == 18) {
            loyaltyCard = formatCardId(loyaltyCard);
        }

        // ORs the underline flag into the existing paint flags, marking the card number as
        // tappable (a tap opens the barcode).
        mLoyaltyCardTxt.setPaintFlags(mLoyaltyCardTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mLoyaltyCardTxt.setText(loyaltyCard);

        // The balance is cut to an int for the label; an account with no point balance shows 0,
        // as in updateOfferUI.
        int accountPoints = (mCurrentAccount.getPointBalance() == null) ? 0 : mCurrentAccount.getPointBalance().intValue();
        mPointsText.setText(String.valueOf(accountPoints));
        // A stored social photo takes priority; otherwise the profile image URL with the size
        // parameter is used, and the placeholder and error drawables cover a missing or failing
        // image.
        String photoUrl = mSessionProvider.getSocialPhotoUrl();

        if (TextUtils.isEmpty(photoUrl)) {
            photoUrl = getGravatarImageUrl(mCurrentAccount);
        }
        Picasso.get().load(photoUrl).fit().placeholder(R.drawable.default_profile_image).error(R.drawable.default_profile_image).transform(new RoundedTransformation(30, RoundedTransformation.Corners.ALL)).into(mProfileImage);

        // Visibility is set in both branches because a previous reload may have hidden the field.
        if (TextUtils.isEmpty(mCurrentAccount.getEmail())) {
            mEmailTxt.setVisibility(View.GONE);
        } else {
            mEmailTxt.setText(mCurrentAccount.getEmail());
            mEmailTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the pieces returned by Utils.splitToNChar(card, 4) with hyphens. The first piece is
     * taken as is, so there is no leading hyphen: pieces "AB" and "CD" become "AB-CD".
     */
    private String formatCardId(String loyaltyCard) {
        String[] group = Utils.splitToNChar(loyaltyCard, 4);
        String ret = "";
        for (String g : group) {
            if (ret.length() == 0)
                ret = g;
            else ret = ret + "-" + g;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        // Each floating-menu action collapses the menu before acting on its choice.
        switch (v.getId()) {
            case R.id.offer_image:
                showOfferSeeMore();
                break;
            case R.id.activeRewardsButton: {
                onActiveRewardsClick();
                break;
            }
            case R.id.historyRewardsButton: {
                onHistoryClick();
                break;
            }

            case R.id.change_password: {
                mFabMenu.collapse();
                onChangePasswordClick();
                break;
            }
            case R.id.refer_friend: {
                mFabMenu.collapse();
                onReferAFriendClick();
                break;
            }
            case R.id.btn_edit_details: {
                mFabMenu.collapse();
                // Starts the edit screen 250 ms later on a Handler on the current (UI) thread,
                // after the collapse has begun.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onEditDetailsClick();
                    }
                }, 250);
                break;
            }
            case R.id.next_offer: {
                Utils.scale(mNextOffer);
                // nextOffer may start a network request instead of moving, when the last loaded
                // offer is already showing.
                nextOffer();
                break;
            }
            case R.id.previous_offer: {
                Utils.scale(mPreviousOffer);
                previousOffer();
                break;
            }
            case R.id.loyaltyCardTxt: {
                onLoyaltyCardClick();
                break;
            }
        }

    }

    /**
     * Does nothing without a card number. Unlike showAccountDetails, it formats the card here
     * whatever its length, and the parent fragment must be a BaseContainerFragment.
     */
    private void onLoyaltyCardClick() {
        String loyaltyCard = mCurrentAccount.getLoyaltyCard();
        if (TextUtils.isEmpty(loyaltyCard)) {
            return;
        }
        ((BaseContainerFragment) getParentFragment()).addFragment(BarcodeFragment.newInstance(loyaltyCard, formatCardId(loyaltyCard)),
                true, R.anim.zoom_in, R.anim.zoom_out);
    }

    private void onHistoryClick() {
        ActivityPresenter.startHistoryRewardsActivity(getActivity());
    }

    private void onActiveRewardsClick() {
        ActivityPresenter.startActiveRewardsActivity(getActivity());
    }

    private void onChangePasswordClick() {
        new ChangePasswordDialog(mContext).show();
    }

    private void onEditDetailsClick() {
        Intent editDetailsIntent = new Intent(mContext, EditDetailsActivity.class);
        // Sends the account only when it is non-null; success can replace it with whatever the API
        // returned.
        if (mCurrentAccount != null) {
            editDetailsIntent.putExtra(EXTRA_CURRENT_ACCOUNT, mCurrentAccount);
        }

        // Started through the activity with request code 894, so the result is delivered to the
        // activity's onActivityResult, not to this fragment.
        getActivity().startActivityForResult(editDetailsIntent, 894);
    }

    private void onReferAFriendClick() {
        Resources res = getContext().getResources();
        String appName = res.getString(R.string.app_name);
        // The app name is formatted into the message; confirming calls onConfirm on this fragment.
        ConfirmationDialog confirmationDialog = new ConfirmationDialog(getContext(), res.getString(R.string.refer_friend), res.getString(R.string.refer_a_friend_dialog_info, appName));
        confirmationDialog.setCanceledOnTouchOutside(true);
        confirmationDialog.setOnConfirmListener(this);
        confirmationDialog.show();
    }

    /**
     * Returns early when the view is not yet bound. A null hasPassword counts as false, which
     * hides the change-password action.
     */
    private void setChangePasswordVisibility(Account account) {
        if (account == null || mChangePassword == null) {
            return;
        }

        if (account.getHasPassword() != null && account.getHasPassword()) {
            mChangePassword.setVisibility(View.VISIBLE);
        } else {
            mChangePassword.setVisibility(View.GONE);
        }
    }

    /**
     * Refetches the account, which in turn reloads offers from page 1 when the carousel is
     * enabled.
     */
    @Override
    public void reload() {
        getAccountRequest();
    }

    @Override
    protected boolean useUserVisibleHint() {
        return true;
    }

    /**
     * A hint that arrives before the fragment is resumed is dropped, not queued, so the superclass
     * never sees it.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        if (!isResumed()) { // Only forward the hint once resumed
            return;
        }

        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Returns null when the account has no profile image URL; otherwise it returns the URL with
     * the size parameter appended.
     */
    private String getGravatarImageUrl(Account account) {
        String imageUrl = account.getProfileImageUrl();

        if (imageUrl != null) {
            imageUrl += GRAVATAR_IMAGE_URL_PARAMS;
        }

        return imageUrl;
    }


    @Override
    public void success(Account account) {
        // The response can arrive after the fragment is detached or its activity is destroyed, and
        // touching views or resources at that point would throw, so the whole update is skipped.
        if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
            mCurrentAccount = account;
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).reinitDrawerItems(mCurrentAccount);
            }
            setChangePasswordVisibility(mCurrentAccount);
            showAccountDetails();
            // With offers enabled, the spinner and loading state stay on until the offer callback
            // clears them.
            if (mUseOffersComponent) {
                loadOffers(true);
            } else {
                MyApplication.setLoading(false);
                mLock = false;
                mProgress.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void failure(String code, String errors) {
        // Shows the server's error text as a long toast after clearing both loading indicators.
        if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
            MyApplication.setLoading(false);
            mProgress.setVisibility(View.GONE);
            Toast.makeText(mContext, errors, Toast.LENGTH_LONG).show();

        }
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }


    /**
     * Requests a page of offers sorted ascending by value. A first load always asks for page 1,
     * while a later load asks for mCurrentPage, which nextOffer has already advanced.
     */
    private void loadOffers(final boolean first) {
        // Every search field starts as null, and only the OnlyAllowRedeem and OnlyNotReachLimit
        // filters are then switched on.
        LoyaltyMemberOfferSearch search = new LoyaltyMemberOfferSearch(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
        search.setOnlyAllowRedeem(true);
        search.setOnlyNotReachLimit(true);
        mApi.getLoyaltyMemberOffers(search, OfferSortKey.Value, (byte) 0, SortDirection.Asc, first ? 1 : mCurrentPage, mPageSize, new IClarityApiListener<PagedResult<Offer>>() {
            @Override
            public void success(final PagedResult<Offer> offerPage) {
                if (MembershipFragment.this.isAdded() && !Utils.isActivityDestroyed(MembershipFragment.this.getContext())) {
                    MyApplication.setLoading(false);
                    mLock = false;
                    mProgress.setVisibility(View.GONE);
                    handleOfferResponse(offerPage, first);
                }
            }

            @Override
            public void failure(String errorCode, String errors) {
                // On an offer page failure the page counter goes back to the last loaded page and
                // global loading is cleared, as in success.
                if (MembershipFragment.this.isAdded() && !Utils.isActivityDestroyed(MembershipFragment.this.getContext())) {
                    MyApplication.setLoading(false);
                    // Undoes the increment made in nextOffer, so the same page is requested again
                    // on the next tap.
                    if (!first) mCurrentPage = mCurrentPage - 1;
                    mLock = false;
                    mProgress.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * A total of zero hides the offer views. On a first load the list is replaced and the first
     * offer shown. On a later page the offers are appended and nextOffer runs again, which now
     * finds a following offer and steps onto the first new one: at index 4 of 5, a new page of 5
     * makes the size 10 and moves the index to 5.
     */
    private void handleOfferResponse(final PagedResult<Offer> offerPage, boolean first) {
        mTotalOffers = offerPage.getTotalCount();
        if (mTotalOffers == 0) {
            showOfferComponents(false);
        } else {
            if (first) {
                // A first load always asks for page 1, and nextOffer may have advanced the counter
                // before this reload, so it is reset here.
                mCurrentPage = 1;
                mCurrentOffer = 0;
                mOffers.clear();
                mOffers.addAll(offerPage.getData());
                showOfferComponents(true);
                firstOffer();
            } else {
                mOffers.addAll(offerPage.getData());
                nextOffer();
            }
        }
    }


    /**
     * Only the offer-specific views are hidden; the ring stays visible and is set to 100 of 100 so
     * that it shows as full.
     */
    private void showOfferComponents(boolean show) {
        mOfferImage.setVisibility(show ? View.VISIBLE : View.GONE);
        mNextOffer.setVisibility(show ? View.VISIBLE : View.GONE);
        mPreviousOffer.setVisibility(show ? View.VISIBLE : View.GONE);
        mOfferName.setVisibility(show ? View.VISIBLE : View.GONE);
        mRequiredPointsText.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            mOfferProgress.setMax(100);
            mOfferProgress.setProgress(100);
        }
    }

    /**
     * mCurrentOffer has already been reset to 0 by handleOfferResponse, so showing index 0 keeps
     * the two in step.
     */
    private void firstOffer() {
        if (mOffers == null || mOffers.size() == 0) {
            return;
        }

        Offer offer = mOffers.get(0);
        updateOfferUI(offer);
        updateNavigation();
    }

    /**
     * Moves within the loaded list when it can; otherwise it loads the next page if the server has
     * more. With a page size of 5 and a total of 12: at index 4, 5 < 12 loads page 2; at index 9,
     * 10 < 12 loads page 3; at index 11, 15 < 12 is false, so nothing happens.
     */
    private void nextOffer() {
        if (mOffers == null || mOffers.size() == 0) {
            return;
        }

        if (mCurrentOffer < mOffers.size() - 1) {
            mCurrentOffer = mCurrentOffer + 1;
            Log.i("MemOfferTest", "Go to next offer: " + mCurrentOffer);
            Offer offer = mOffers.get(mCurrentOffer);
            updateOfferUI(offer);
            updateNavigation();
        } else {
            if (mPageSize * mCurrentPage < mTotalOffers) {
                if (!mLock) {
                    mLock = true;
                    mCurrentPage = mCurrentPage + 1;
                    Log.i("MemOfferTest", "Load next page: " + mCurrentPage);
                    mProgress.setVisibility(View.VISIBLE);
                    loadOffers(false);
                }
            }
        }
    }

    /**
     * Previous is enabled past index 0. Next is enabled while more offers are loaded or the server
     * holds more pages; with a page size of 5, page 1 and a total of 7, next stays on at the last
     * loaded offer.
     */
    private void updateNavigation() {
        if (mOffers == null || mOffers.size() == 0) {
            return;
        }
        boolean next, previous;
        previous = (mCurrentOffer > 0);
        next = (mPageSize * mCurrentPage < mTotalOffers || mCurrentOffer < mOffers.size() - 1);
        configureNavBtn(mPreviousOffer, previous, R.color.ms_arc_text);
        configureNavBtn(mNextOffer, next, R.color.ms_arc_text);

    }

    /**
     * A disabled button ignores taps and is tinted with the colour darkened by 0.5 through
     * Utils.darken; an enabled one gets the plain colour.
     */
    private void configureNavBtn(ImageView button, boolean enabled, int color) {
        button.setEnabled(enabled);
        if (enabled) {
            button.setColorFilter(getResources().getColor(color));
        } else {
            button.setColorFilter(Utils.darken(getResources().getColor(color), 0.5));
        }
    }

    /**
     * Never loads anything, since earlier pages stay in mOffers; at index 0 it does nothing.
     */
    private void previousOffer() {
        if (mOffers == null || mOffers.size() == 0) {
            return;
        }

        if (mCurrentOffer > 0) {
            mCurrentOffer = mCurrentOffer - 1;
            Log.i("MemOfferTest", "Go to next offer: " + mCurrentOffer);
            Offer offer = mOffers.get(mCurrentOffer);
            updateOfferUI(offer);
            updateNavigation();
        }
    }

    /**
     * Opens the detail screen for the offer currently shown, passed as a Parcelable under the key
     * "Offer".
     */
    private void showOfferSeeMore() {
        if (mOffers == null || mOffers.size() == 0 || mOffers.get(mCurrentOffer) == null) {
            return;
        }
        Offer selectedOffer = mOffers.get(mCurrentOffer);
        OffersSeeMoreFragment offersSeeMoreFragment = new OffersSeeMoreFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("Offer", selectedOffer);
        offersSeeMoreFragment.setArguments(arguments);
        ((BaseContainerFragment) MembershipFragment.this.getParentFragment()).addFragment(offersSeeMoreFragment, true, R.anim.zoom_in, R.anim.zoom_out);
    }

    /**
     * The ring's maximum is the offer's value and its progress is the account balance, with null
     * counting as 0. The label truncates the value (149.9 shows as 149) and is hidden when the
     * value is 0.
     */
    private void updateOfferUI(Offer offer) {
        float maxProgress = (offer.getValue() == null) ? 0 : offer.getValue().floatValue();
        float currentProgress = (mCurrentAccount.getPointBalance() == null) ? 0 : mCurrentAccount.getPointBalance().floatValue();
        updateProgressUI(maxProgress, currentProgress);
        String requiredPointsText = getResources().getString(R.string.ms_required_offer_points, (int) maxProgress);
        mRequiredPointsText.setText(requiredPointsText);
        mRequiredPointsText.setVisibility(maxProgress == 0 ? View.GONE : View.VISIBLE);
        updateOfferImage(offer);
        mOfferName.setText(offer.getName());
    }

    private void updateOfferImage(Offer offer) {
        // The reward's image is preferred, then the offer's own image, then a placeholder; each is
        // resized to the default image size and centre-cropped.
        String imageUrl = (offer.getReward() != null) ? offer.getReward().getImageUrl() : null;
        if (imageUrl == null) {
            imageUrl = offer.getImageUrl();
        }
        Size defaultSize = Utils.getDefaultImageSize(getContext());
        if (TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(R.drawable.rect_placeholder).resize(defaultSize.getWidth(), defaultSize.getHeight()).centerCrop().into(mOfferImage);
        } else {
            Picasso.get().load(imageUrl).resize(defaultSize.getWidth(), defaultSize.getHeight()).centerCrop().placeholder(R.drawable.rect_placeholder).error(R.drawable.rect_placeholder).into(mOfferImage);
        }
    }

    /**
     * An offer with zero value and a non-negative balance shows a full ring of 1 of 1, and a
     * balance above the value is capped. A value of 500 with a balance of 750 gives 500 of 500,
     * while a balance of 200 gives 200 of 500, which is 40%.
     */
    private void updateProgressUI(float totalProgress, float currentProgress) {
        if (totalProgress == 0 && (currentProgress >= 0)) {
            totalProgress = 1;
            currentProgress = 1;
        }
        if (currentProgress > totalProgress) {
            currentProgress = totalProgress;
        }

        mOfferProgress.setMax(totalProgress);
        mOfferProgress.setProgress(currentProgress);
    }

    /**
     * Runs when the refer-a-friend dialog is confirmed; it shares the referral text through the
     * system chooser as plain text.
     */
    @Override
    public void onConfirm() {
        // Fills the download string's two format arguments with the download-from and website
        // strings.
        String downloadFromFlare = String.format(mContext.getString(R.string.download), mContext.getString(R.string.download_from), mContext.getString(R.string.info_website));
        // The message is the referral label, the account's friend referral code and the download
        // line, separated by spaces.
        String referralMessage = mContext.getString(R.string.referal_code) + " " + mCurrentAccount.getFriendReferralCode() + " " + downloadFromFlare;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, referralMessage);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_referral_code_to)));
    }

}

/*
 * Shows the details of one reward: its name, value, validity dates, HTML description, image, a
 * store or retailer link, and whether it is used or expired. The use button asks for confirmation
 * and then redeems through the API client. The show-code button opens RewardRedeemInfoFragment,
 * either in the parent container or in the activity. reloadData fetches the reward again and
 * refreshes only the parts that depend on its state. mReward and the two state flags are shared by
 * the create, reload and click paths.
 */
package net.lantavel.fragments.membership.rewards;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.lantavel.R;
import net.lantavel.dialogs.ConfirmationDialog;
import net.lantavel.fragments.common.BaseContainerFragment;
import net.lantavel.fragments.common.BaseSeeMore;
import net.lantavel.fragments.offers.listeners.RetailerClickListener;
import net.lantavel.fragments.offers.listeners.RewardStoreClickListener;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.Retailer;
import net.lantavel.iClarityApi.Reward;
import net.lantavel.iClarityApi.RewardStore;
import net.lantavel.utils.AppState;
import net.lantavel.utils.ChangeLanguageCulture;
import net.lantavel.utils.SessionProvider;
import net.lantavel.utils.Size;
import net.lantavel.utils.Utils;
import net.lantavel.utils.helper.FragmentAssistant;

public class RewardSeeMoreFragment extends BaseSeeMore implements
        View.OnClickListener,
        ConfirmationDialog.OnConfirmListener,
        IClarityApiListener<Void> {

    public static final String TAG = "RewardSeeMoreFragment";
    /**
     * Arguments key under which newInstance stores the Reward that onCreateView reads.
     */
    public static final String EXTRA_REWARD = "Reward";
    private Reward mReward;
    private WebView mDescription;
    private View mCloseBtn;
    private View mBtnUse;
    private View mBtnShowCodes;
    /**
     * Assigned at the end of onCreateView, so useReward and reloadData work only after the view
     * has been created.
     */
    private IClarityApiClient mApi;
    private TextView mStoreIcon;
    private TextView mStoreValueTxt;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    private ImageView image;
    private TextView mRewardUsed;
    /**
     * Both flags are set only by defineRewardUsedOrExpired, and only ever to true; once set, they
     * stay set for this instance.
     */
    private boolean isRewardUsed;
    private boolean isRewardExpired;

    public static RewardSeeMoreFragment newInstance(Reward reward) {

        RewardSeeMoreFragment fragment = new RewardSeeMoreFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_REWARD, reward);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reward_see_more, container, false);

        SessionProvider sessionProvider = new SessionProvider(getContext());
        // Runs before any string below is read or formatted.
        ChangeLanguageCulture.changeLang(getContext(), sessionProvider.getLocale());

        // Read here rather than in onCreate, so every new view re-reads the arguments, and a
        // reward replaced by reloadData does not carry over.
        mReward = getArguments().getParcelable(EXTRA_REWARD);

        // An empty string stands for a missing date; the checks below then hide both its label and
        // its value.
        String validFrom =
                "";
        if (mReward.getValidFromDate() != null) {
            validFrom =
                    dateFormat.format(mReward.getValidFromDate());
        }
        String validTo =
                "";
        if (mReward.getExpirationDate() != null) {
            validTo =
                    dateFormat.format(mReward.getExpirationDate());
        }

        // The same text feeds the sticker value and the points field further down.
        String valueText = mReward.getValueText(getContext());

        ImageView sticker = v.findViewById(R.id.see_more_sticker);
        TextView value = v.findViewById(R.id.valueText);

        TextView validFromDateValueTxt = v.findViewById(R.id.validFromDateValueTxt);
        TextView validFromDateTxt = v.findViewById(R.id.validFromDateTxt);
        TextView validToDateValueTxt = v.findViewById(R.id.validToDateValueTxt);
        TextView validToDateTxt = v.findViewById(R.id.validToDateTxt);

        mBtnUse = v.findViewById(R.id.use_reward);
        mBtnShowCodes = v.findViewById(R.id.show_code);

        // Needs mBtnUse to be found first and mReward to be set.
        initUsedButton();

        // The code button is shown, and gets a listener, only when the reward has a code.
        if (!TextUtils.isEmpty(mReward.getCode())) {
            mBtnShowCodes.setVisibility(View.VISIBLE);
            mBtnShowCodes.setOnClickListener(this);
        } else {
            mBtnShowCodes.setVisibility(View.GONE);
        }

        // An empty value hides the sticker and its text, but regPointsValue below still receives
        // the empty text.
        if (TextUtils.isEmpty(valueText)) {
            sticker.setVisibility(View.GONE);
            value.setVisibility(View.GONE);
        } else {
            value.setText(valueText);
        }

        if (!TextUtils.isEmpty(validFrom)) {
            validFromDateValueTxt.setText(validFrom);
        } else {
            validFromDateTxt.setVisibility(View.GONE);
            validFromDateValueTxt.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(validTo)) {
            validToDateValueTxt.setText(validTo);
        } else {
            validToDateTxt.setVisibility(View.GONE);
            validToDateValueTxt.setVisibility(View.GONE);
        }

        mStoreIcon = v.findViewById(R.id.storeTxt);
        mStoreValueTxt = v.findViewById(R.id.storeValueTxt);
        mRewardUsed = v.findViewById(R.id.reward_used_text);

        TextView regPointsValue = v.findViewById(R.id.regPointsValueTxt);
        regPointsValue.setText(valueText);

        TextView name = v.findViewById(R.id.nameTxt);
        name.setText(mReward.getName());

        mDescription = v.findViewById(R.id.descriptionTxt);
        // To let webview background be transparent
        mDescription.setBackgroundColor(Color.TRANSPARENT);
        // The description is handed to the base class loader together with the text colour, and
        // that loader renders it into the WebView.
        loadDescription(mReward.getDescription(), getResources().getColor(R.color.pdsm_text));
        String imageUrl = mReward.getImageUrl();
        mCloseBtn = v.findViewById(R.id.closeBtn);
        mCloseBtn.setOnClickListener(this);
        Size defaultImageSize = Utils.getDefaultImageSize(getContext());
        image = v.findViewById(R.id.image);

        // Without a URL the image view keeps its layout content. With one, the image is resized to
        // the default size, and a placeholder shows while loading and if loading fails.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get()
                    .load(imageUrl)
                    .resize(defaultImageSize.getWidth(),
                            defaultImageSize.getHeight())
                    .placeholder(R.drawable.rect_placeholder)
                    .error(R.drawable.rect_placeholder)
                    .into(image);
        }
        // Must run after mRewardUsed is found, because it writes that view's text; used or expired
        // rewards get a half-transparent image and a visible label.
        defineRewardUsedOrExpired();
        image.setAlpha(!isRewardExpired && !isRewardUsed ? 1f : 0.5f);
        mRewardUsed.setVisibility(isRewardExpired || isRewardUsed ? View.VISIBLE : View.GONE);
        initLocationComponent(v);
        mApi = IClarityApiClient.getInstanceForApplication(getContext());
        return v;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    /**
     * Redemption takes priority: a reward that is both redeemed and past its expiry is labelled
     * used. Expiry means strictly before now, so an expiration date one second in the past counts
     * as expired.
     */
    private void defineRewardUsedOrExpired() {
        Calendar calendar = Calendar.getInstance();
        if (mReward.getRedemptionDate() != null) {
            isRewardUsed = true;
            mRewardUsed.setText(getString(R.string.reward_used));
        } else if (mReward.getExpirationDate() != null
                && mReward.getExpirationDate().compareTo(calendar.getTime()) < 0) {
            isRewardExpired = true;
            mRewardUsed.setText(getString(R.string.reward_expired));
        }
    }

    private void initLocationComponent(View v) {
        TextView icon = v.findViewById(R.id.storeTxt);
        TextView txt = v.findViewById(R.id.storeValueTxt);
        // Underline to indicate that the text is clickable
        txt.setPaintFlags(txt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // A missing store or retailer is replaced by an empty object, so the name checks below
        // need no null tests.
        RewardStore store = mReward.getStore() != null ? mReward.getStore() : new RewardStore();
        Retailer retailer = mReward.getRetailer() != null ? mReward.getRetailer() : new Retailer();

        if (TextUtils.isEmpty(store.getName()) && TextUtils.isEmpty(retailer.getName())) {
            txt.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
            return;
        }
        // A retailer name wins over a store name. A store gets a click listener only when both its
        // latitude and longitude are present; otherwise only its name is shown.
        if (!TextUtils.isEmpty(retailer.getName())) {
            txt.setText(retailer.getName());
            View.OnClickListener retailerListener = new RetailerClickListener(getContext(), retailer);
            txt.setOnClickListener(retailerListener);
            icon.setOnClickListener(retailerListener);
        } else if (!TextUtils.isEmpty(store.getName())) {
            if (store != null && mReward.getStore().getLatitude() != null && mReward.getStore().getLongitude() != null) {
                View.OnClickListener rewardStoreListener = new RewardStoreClickListener(getContext(), store);
                txt.setOnClickListener(rewardStoreListener);
                icon.setOnClickListener(rewardStoreListener);
            }
            txt.setText(store.getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the listeners that were set on these views when the view is torn down.
        Utils.clearOnClickListeners(mBtnUse, mCloseBtn, mStoreIcon, mStoreValueTxt);
    }

    @Override
    public void onClick(View v) {
        // use_reward and show_code reach this method only when their listeners were set, which
        // happens for a usable reward and a non-empty code.
        switch (v.getId()) {
            case R.id.closeBtn: {
                close();
            }
            break;
            case R.id.use_reward: {
                promptUseReward();
            }
            break;
            case R.id.show_code: {
                showCode();
            }
            break;
        }
    }

    private void close() {
        // A nested screen is popped from its manager; a top-level one is removed through the
        // activity's manager.
        if (getParentFragment() != null) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * Confirming reaches onConfirm and redeems; tapping outside cancels, and then no request is
     * sent.
     */
    private void promptUseReward() {
        Resources res = getContext().getResources();
        ConfirmationDialog dialog = new ConfirmationDialog(getContext(),
                res.getString(R.string.used_warning_title),
                res.getString(R.string.used_warning_description));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnConfirmListener(this);
        dialog.show();
    }

    private void showCode() {
        // Guards against an empty code, because the code screen needs something to encode.
        if (TextUtils.isEmpty(mReward.getCode())) {
            return;
        }

        // The cast assumes the parent is a BaseContainerFragment. With no parent, the code screen
        // is added to the activity's cont container under its tag; with no activity either, a
        // generic error toast is shown.
        BaseContainerFragment parent = (BaseContainerFragment) getParentFragment();
        if (parent != null) {
            parent.addFragment(RewardRedeemInfoFragment.newInstance(mReward),
                    true,
                    R.anim.zoom_in,
                    R.anim.zoom_out);
        } else if (getActivity() != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.cont,
                            RewardRedeemInfoFragment.newInstance(mReward),
                            RewardRedeemInfoFragment.TAG)
                    .commit();
        } else {
            Toast.makeText(getContext(), R.string.err_msg_500, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConfirm() {
        useReward();
    }

    private void useReward() {
        mApi.redeemLoyaltyMemberReward(mReward.getId(), this);
    }

    @Override
    public void success(Void result) {
        // Both checks drop an answer that arrives after the screen was closed or its activity
        // destroyed.
        if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
            Toast.makeText(getContext(),
                    getResources().getString(R.string.successUpdateAccount), Toast.LENGTH_LONG).show();
            // The flag is set before closing, and the parent is asked to reload its data after the
            // close call.
            AppState.membershipChange = true;
            close();
            FragmentAssistant.reloadFragmentData(getParentFragment());
        }
    }

    @Override
    public void failure(String errorCode, String errorReason) {
        if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
            Toast.makeText(getContext(), errorReason, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected WebView getDescriptionView() {
        return mDescription;
    }

    /**
     * Reloads the reward from the API and updates only its redeemable and used or expired state.
     * Text fields and dates keep their first values. An answer that arrives after this screen has
     * closed is dropped, as in the redeem callbacks.
     */
    public void reloadData() {
        // Uses the id of the current mReward, which may itself come from an earlier reload.
        mApi.getReward(mReward.getId(), new IClarityApiListener<Reward>() {
            @Override
            public void success(Reward result) {
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    // Replacing mReward means later redeem and show-code actions use the fresh
                    // data.
                    RewardSeeMoreFragment.this.mReward = result;
                    updateUI();
                }
            }

            @Override
            public void failure(String errorCode, String errorReason) {
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    Toast.makeText(getContext(), errorReason, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only the use button, the image transparency and the used label are refreshed; text fields
     * and dates stay as they were.
     */
    private void updateUI() {
        initUsedButton();

        defineRewardUsedOrExpired();
        image.setAlpha(!isRewardExpired && !isRewardUsed ? 1f : 0.5f);
        mRewardUsed.setVisibility(isRewardExpired || isRewardUsed ? View.VISIBLE : View.GONE);
    }

    /**
     * An expired reward hides the button even if it was never redeemed; for example, a past
     * expiration date with no redemption date still hides it. Only a reward that is neither
     * expired nor redeemed gets the listener and becomes visible.
     */
    private void initUsedButton() {
        Calendar calendar = Calendar.getInstance();
        if (mReward.getExpirationDate() != null
                && mReward.getExpirationDate().compareTo(calendar.getTime()) < 0) {
            mBtnUse.setVisibility(View.GONE);
        } else {
            if (mReward.getRedemptionDate() != null) {
                mBtnUse.setVisibility(View.GONE);
            } else {
                mBtnUse.setOnClickListener(this);
                mBtnUse.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Shows the detail screen for one offer, built from the Offer parcel in the fragment arguments.
 * onCreateView fills the dates, points or money text, location link, description WebView, reward
 * sticker and image, and calls initActions to set up the action buttons. The buttons lead to a PIN
 * dialog, a checkout screen, a redeem request or dialog, the scanner, a browser, or a generic
 * "done" action sent to the API. Closing pops and removes this fragment through the parent's child
 * manager when nested, or through the activity's manager otherwise. showDescription can arrive
 * before the WebView exists, so the showDescription field carries that request until onCreateView
 * applies it.
 */
package net.lantavel.fragments.offers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.api.models.AwardType;
import android.sdk.iclarity.co.uk.sdk.api.models.GenericAction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import net.lantavel.Activities.MainActivity;
import net.lantavel.R;
import net.lantavel.dialogs.ConfirmFromEmployeesDialog;
import net.lantavel.dialogs.GetItNowDialog;
import net.lantavel.fragments.common.BaseSeeMore;
import net.lantavel.fragments.offers.interfaces.DescriptionLoader;
import net.lantavel.fragments.offers.listeners.RetailerClickListener;
import net.lantavel.fragments.offers.listeners.StoreClickListener;
import net.lantavel.iClarityApi.GenericActionResponse;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.Offer;
import net.lantavel.iClarityApi.OfferQualificationAction;
import net.lantavel.iClarityApi.OfferReward;
import net.lantavel.iClarityApi.OfferStore;
import net.lantavel.iClarityApi.Retailer;
import net.lantavel.utils.ChangeLanguageCulture;
import net.lantavel.utils.SessionProvider;
import net.lantavel.utils.Size;
import net.lantavel.utils.Utils;
import net.lantavel.utils.helper.ActivityPresenter;
import net.lantavel.utils.helper.FragmentAssistant;

/**
 * Acts as the click listener for the close and share buttons, as the callback for the employee PIN
 * dialog, and as the description loader whose WebView getDescriptionView exposes.
 */
public class OffersSeeMoreFragment extends BaseSeeMore implements View.OnClickListener, ConfirmFromEmployeesDialog.ConfirmedEmployeeCodeListener, DescriptionLoader {

    private final String TAG = OffersSeeMoreFragment.class.getSimpleName();
    /**
     * Formats start and end dates as day-month-year in the device's default locale. It is built
     * once per instance and used only from onCreateView on the UI thread, as SimpleDateFormat is
     * not thread-safe.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Set only in onCreateView from the arguments, and read by every other method and listener, so
     * none of them may run before the view is created.
     */
    private Offer mOffer;
    private ProgressBar mProgressBar;
    public static final String EXTRA_OFFER = "Offer";
    /**
     * Compared with the award type's string form to choose the "+award amount" display for
     * points-per-money offers.
     */
    private final String pointsPerMoney = "PointsPerMoney";
    /**
     * Reference of the offer's store, or null when the offer has no store; sent with the "done"
     * generic action.
     */
    String storeRef;
    IClarityApiClient iClarityApi;
    WebView offerDescriptionTxt;

    /**
     * Records a request from showDescription to make the description visible when that call came
     * before the WebView was created.
     */
    private boolean showDescription;

    public OffersSeeMoreFragment() {
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        showDescription = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers_see_more, container, false);
        SessionProvider sessionProvider = new SessionProvider(getContext());
        // Applies the session's stored locale before any resource strings are read below.
        ChangeLanguageCulture.changeLang(getContext(), sessionProvider.getLocale());

        Bundle bundle = getArguments();

        iClarityApi = IClarityApiClient.getInstanceForApplication(getContext());

        // The arguments must hold an Offer under EXTRA_OFFER; a missing bundle or offer fails with
        // a NullPointerException on the next line.
        mOffer = bundle.getParcelable(EXTRA_OFFER);
        storeRef = mOffer.getStore() != null ? mOffer.getStore().getReference() : null;

        // Null reward, value, amount and description are replaced with an empty reward, zero and
        // "", so the display code below needs no further null checks on them.
        OfferReward reward = mOffer.getReward() != null ? mOffer.getReward() : new OfferReward();
        double value = mOffer.getValue() != null ? mOffer.getValue() : 0;
        double awardAmount = mOffer.getAwardAmount() != null ? mOffer.getAwardAmount() : 0;
        String description = mOffer.getDescription() != null ? mOffer.getDescription() : "";

        ImageButton shareBtn = view.findViewById(R.id.share_button);
        shareBtn.setOnClickListener(this);

        TextView validFrom = view.findViewById(R.id.validFromDateValueTxt);
        TextView validFromLabel = view.findViewById(R.id.validFromDateTxt);
        TextView validTo = view.findViewById(R.id.validToDateValueTxt);
        TextView validToLabel = view.findViewById(R.id.validToDateTxt);

        // Runs before the rest of the view is filled because it depends only on mOffer and the
        // inflated layout.
        initActions(view);

        // When a date is absent, both its label and its value are hidden, so no empty "valid from"
        // or "valid to" row is shown.
        if (mOffer.getStartDate() != null)
            validFrom.setText(dateFormat.format(mOffer.getStartDate()));
        else {
            validFromLabel.setVisibility(View.GONE);
            validFrom.setVisibility(View.GONE);
        }

        if (mOffer.getEndDate() != null)
            validTo.setText(dateFormat.format(mOffer.getEndDate()));
        else {
            validToLabel.setVisibility(View.GONE);
            validTo.setVisibility(View.GONE);
        }

        TextView pointsOnOffer = view.findViewById(R.id.regPointsValueTxt);
        final TextView regPointsTxt = view.findViewById(R.id.regPointsTxt);

        boolean isMoneyOffer = false;
        // Money offers get a tinted money icon and the value with two decimals. DecimalFormat
        // "#.00" turns 5 into "5.00" and 0.5 into ".50". When use_points is true, this text is
        // overwritten at the end of the block below.
        if (mOffer.getConversionType() != null && !TextUtils.isEmpty(mOffer.getConversionType().toString()) && mOffer.getConversionType().toString().equalsIgnoreCase("Money")) {
            Drawable image = getResources().getDrawable(R.mipmap.offer_type_money);
            image.setColorFilter(getResources().getColor(R.color.osm_icons), PorterDuff.Mode.SRC_IN);
            regPointsTxt.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
            String moneyValue = new DecimalFormat("#.00").format(value);
            pointsOnOffer.setText(moneyValue);
            isMoneyOffer = true;
        }
        else {
            regPointsTxt.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.offer_reward_type_points, 0, 0, 0);
        }

        // A boolean resource switches the whole points row on or off for the build.
        if (getResources().getBoolean(R.bool.use_points)) {
            pointsOnOffer.setVisibility(View.VISIBLE);
            regPointsTxt.setVisibility(View.VISIBLE);

            String moneyText;
            // The display text is picked in this order: points-per-money gives "+amount"; a money
            // offer gives its money text; a positive value gives "-value"; a positive award gives
            // "+award"; anything else gives "0". Math.round rounds half up, so value 49.5 shows
            // "-50" and an award of 12.4 shows "+12".
            if (mOffer.getAwardType().toString().equals(pointsPerMoney)){
                 moneyText = "+" + Math.round(awardAmount);
            }
            else {
                if (isMoneyOffer){
                    moneyText = mOffer.getOfferMoneyText();
                }
                else if (value > 0) {
                    moneyText = "-" + Math.round(value);
                }
                else if (awardAmount > 0){
                    moneyText = "+" + Math.round(awardAmount);
                }
                else {
                    moneyText = "0";
                }
            }

            pointsOnOffer.setText(moneyText);
        }
        else {
            pointsOnOffer.setVisibility(View.GONE);
            regPointsTxt.setVisibility(View.GONE);
        }

        initLocationComponent(view);

        TextView offerName = view.findViewById(R.id.offerNameTxt);
        offerName.setText(mOffer.getName());

        offerDescriptionTxt = view.findViewById(R.id.offerDescriptionTxt);
        // 0 is fully transparent ARGB, so the layout's background shows behind the HTML.
        offerDescriptionTxt.setBackgroundColor(0);
        // JavaScript is enabled before loadDescription so that the loaded content can run scripts.
        offerDescriptionTxt.getSettings().setJavaScriptEnabled(true);
        loadDescription(description, getResources().getColor(R.color.osm_text));
        // Applies a visibility request that showDescription stored while offerDescriptionTxt was
        // still null.
        if (offerDescriptionTxt.getVisibility() == View.GONE && showDescription) {
            offerDescriptionTxt.setVisibility(View.VISIBLE);
        }

        TextView valueText = view.findViewById(R.id.valueText);
        String rewardValText = reward.getRewardValueText(getContext());
        // An empty reward text hides the sticker image; the value text is still set, to the empty
        // string.
        if (TextUtils.isEmpty(rewardValText)) {
            ((ImageView) view.findViewById(R.id.see_more_sticker)).setVisibility(View.GONE);

        }
        valueText.setText(rewardValText);

        String imageUrl = mOffer.getImageUrl();

        // Picasso resizes the image to the app's default size before showing it, with the
        // placeholder shown while loading and on error.
        Size size = Utils.getDefaultImageSize(getContext());

        ImageView imageView = view.findViewById(R.id.image);
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(imageUrl)
                    .resize(size.getWidth(), size.getHeight())
                    .placeholder(R.drawable.rect_placeholder)
                    .error(R.drawable.rect_placeholder)
                    .into(imageView);
        } else {
            // With no image URL, the placeholder is loaded through Picasso so the image view still
            // gets a drawable.
            Picasso.get().load(R.drawable.rect_placeholder).into(imageView);
        }

        ImageButton close = view.findViewById(R.id.closeBtn);
        close.setOnClickListener(this);

        mProgressBar = view.findViewById(R.id.progressBar);

        // No listener is passed, and nothing in this class reads a result from this request.
        iClarityApi.getOffer(mOffer.getId(), null);

        return view;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    /**
     * The retailer name takes priority over the store name. A retailer link is always clickable. A
     * store link is clickable only when the store has a location. When both names are empty, the
     * label and value are hidden.
     */
    private void initLocationComponent(View view) {
        TextView locationValueTxt = view.findViewById(R.id.locationValueTxt);
        // Underlined to show that the location text works as a link.
        locationValueTxt.setPaintFlags(locationValueTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView locationTxtLb = view.findViewById(R.id.locationTxt);

        // Empty OfferStore and Retailer objects stand in for nulls so the name checks below can
        // run without null tests.
        final OfferStore store = mOffer.getStore() != null ? mOffer.getStore() : new OfferStore();
        Retailer retailer = mOffer.getRetailer() != null ? mOffer.getRetailer() : new Retailer();

        if (TextUtils.isEmpty(store.getName()) && TextUtils.isEmpty(retailer.getName())) {
            locationValueTxt.setVisibility(View.GONE);
            locationTxtLb.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(retailer.getName())) {
                locationValueTxt.setText(retailer.getName());
                RetailerClickListener listener = new RetailerClickListener(getContext(), retailer);
                locationTxtLb.setOnClickListener(listener);
                locationValueTxt.setOnClickListener(listener);
            } else {
                if (!TextUtils.isEmpty(store.getName())) {
                    if (mOffer.getStore().getLocation() != null) {
                        StoreClickListener listener = new StoreClickListener(getContext(), store);
                        locationTxtLb.setOnClickListener(listener);
                        locationValueTxt.setOnClickListener(listener);
                    }
                    locationValueTxt.setText(store.getName());
                }
            }
        }
    }

    /**
     * Without enough points, all five buttons are hidden and the notice is shown. Otherwise the
     * notice is hidden and each button is shown only when its own condition holds; this method
     * does not hide those whose condition fails.
     */
    private void initActions(View view) {
        final Button enterPinBtn = view.findViewById(R.id.enter_pin);
        final Button getOfferBtn = view.findViewById(R.id.get_offer);
        final Button scanCodeBtn = view.findViewById(R.id.scan_code);
        final Button openUrlBtn = view.findViewById(R.id.open_url);
        final Button doneBtn = view.findViewById(R.id.button_done);
        View notEnoughPoints = view.findViewById(R.id.notEnoughPoints);

        if (mOffer.hasEnoughPoints()) {
            notEnoughPoints.setVisibility(View.GONE);

            if (mOffer.isPinRequired()) {
                enterPinBtn.setVisibility(View.VISIBLE);
                enterPinBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog reports a confirmed code back through onConfirm on this
                        // fragment.
                        ConfirmFromEmployeesDialog.showDialog(getContext(), mOffer, OffersSeeMoreFragment.this);
                    }
                });
            }
            
            initGetBtn(getOfferBtn);

            if (mOffer.isScannable()) {
                scanCodeBtn.setVisibility(View.VISIBLE);
                scanCodeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startScanActivity();
                    }
                });
            }

            // The open-link button is offered only for information offers that have a non-empty
            // link URL.
            if (isInformationOffer(mOffer)) {
                final String linkUrl = mOffer.getLinkUrl();
                if (linkUrl != null && !linkUrl.equals("")) {
                    openUrlBtn.setVisibility(View.VISIBLE);
                    openUrlBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                            getContext().startActivity(browserIntent);
                        }
                    });
                }
            }

            // The first qualification action whose code starts with "done-" drives the done button
            for (OfferQualificationAction action : mOffer.getQualificationEvent()) {
                // The prefix match ignores case, so codes such as "DONE-visit" also qualify; the
                // break keeps the listener set from the first match only.
                if (action.getCode().toLowerCase().startsWith("done-")) {
                    initDoneButton(doneBtn, action);
                    break;
                }
            }
        } else {
            notEnoughPoints.setVisibility(View.VISIBLE);

            enterPinBtn.setVisibility(View.GONE);
            getOfferBtn.setVisibility(View.GONE);
            scanCodeBtn.setVisibility(View.GONE);
            openUrlBtn.setVisibility(View.GONE);
            doneBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The button is disabled for the duration of the request so repeated taps cannot send
     * duplicate actions. Failure enables it again. Success leaves it disabled and shows a dialog
     * that cannot be cancelled.
     */
    private void initDoneButton(final Button doneButton, final OfferQualificationAction offerQualificationAction) {
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneButton.setEnabled(false);
                mProgressBar.setVisibility(View.VISIBLE);

                // Only the store reference, the retailer id boxed as Long, the action code, a zero
                // amount and the analytics tags are set; every other argument is null.
                GenericAction action = new GenericAction(
                        null,
                        storeRef,
                        mOffer.getRetailer() != null ? Long.valueOf(mOffer.getRetailer().getId()) : null,
                        null,
                        offerQualificationAction.getCode(),
                        null,
                        null,
                        0.0,
                        null,
                        null,
                        genGATags());

                iClarityApi.sendGenericAction(action, null, new IClarityApiListener<GenericActionResponse>() {
                    @Override
                    public void success(GenericActionResponse genericActionResponse) {
                        mProgressBar.setVisibility(View.GONE);
                        // getString and getContext need an attached fragment, so the dialog is
                        // skipped if the user left the screen while the request was running.
                        if (isAdded())
                            showDoneDialog(getContext(), getString(R.string.done), getString(R.string.successful_collect));
                    }

                    @Override
                    public void failure(String errorCode, String errorMsg) {
                        doneButton.setEnabled(true);
                        mProgressBar.setVisibility(View.GONE);
                        // As in success, a detached fragment has no context for the toast.
                        if (isAdded())
                            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Builds a one-entry tag map holding the offer id in decimal form, for example {"offer_id" =
     * "42"}.
     */
    private HashMap<String, String> genGATags() {
        HashMap<String, String> tags = new HashMap<>();
        tags.put("offer_id", Long.toString(mOffer.getId()));
        return tags;
    }

    /**
     * The dialog cannot be cancelled, so its close button is the only way out. When the host is
     * MainActivity, that button also leaves this screen and refreshes the offers.
     */
    private void showDoneDialog(final Context mContext, String subject, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.AlertDialogStyle)
                .setTitle(subject)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (getActivity() instanceof MainActivity) {
                            exit(getActivity(), OffersSeeMoreFragment.this);
                        }
                    }
                }).show();

        // The button is styled after show() because AlertDialog creates its buttons only when the
        // dialog is shown; before that, getButton returns null.
        Button btnDefault = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnDefault.setTextColor(getResources().getColor(R.color.dialog_single_btn_txt));
        btnDefault.setBackgroundColor(getResources().getColor(R.color.dialog_single_btn));
        btnDefault.setTypeface(ResourcesCompat.getFont(mContext, R.font.ropa_sans_pro_medium));
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it removes the fragment the same way
     * close does, then refreshes offers: through MainActivity.reloadOffers when possible, or else
     * by popping the fragment's own manager. Utils.tryReloadingOffers is called in both cases.
     */
    private void exit(Activity activity, final Fragment fragment) {
        if (fragment.isAdded()) {
            if (getParentFragment() != null) {
                getParentFragment().getChildFragmentManager().popBackStack();
                if (getParentFragment().getFragmentManager().getBackStackEntryCount() > 0) {
                    FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
                    transaction.remove(fragment);
                    // commitAllowingStateLoss lets the removal go through even after the host has
                    // saved its state, instead of throwing IllegalStateException.
                    transaction.commitAllowingStateLoss();
                }
            } else {
                getActivity().getFragmentManager().popBackStack();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }

            if (activity instanceof MainActivity) {
                refreshOffers((MainActivity) activity);
            } else if (fragment.getFragmentManager() != null) {
                fragment.getFragmentManager().popBackStack();
            }

            Utils.tryReloadingOffers(getActivity());
        }
    }

    private void refreshOffers(MainActivity activity) {
        activity.reloadOffers();
    }

    /**
     * Offers whose conversion is Money and whose award type is Reward get a "buy" button that
     * opens checkout. Other offers get a take button only when redeeming is allowed.
     */
    private void initGetBtn(Button btn) {

        if (mOffer.getConversionType() != null && "Money".equalsIgnoreCase(mOffer.getConversionType().toString()) && "Reward".equalsIgnoreCase(mOffer.getAwardType().toString())) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(getString(R.string.btn_buy));

            // A store object's name is used whenever the store exists, even if that name is null
            // or empty. The retailer's name is used only when there is no store, and "" when
            // neither exists.
            String storeName = mOffer.getStore() != null ? mOffer.getStore().getName() : mOffer.getRetailer() != null ? mOffer.getRetailer().getName() : "";
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityPresenter.startCheckoutActivity(getActivity(), mOffer.getId(), 1, mOffer.getReward().getName(), storeName, mOffer.getOfferMoneyText());
                }
            });
        }
        else {
            if (mOffer.isAllowRedeem()) {
                btn.setVisibility(View.VISIBLE);
                // Reward offers are labelled "take code"; every other award type uses the plain
                // "take" text.
                btn.setText(getString(mOffer.getAwardType() == AwardType.Reward ? R.string.btn_take_code : R.string.btn_take));

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btn.setEnabled(false);

                        // A value that rounds to zero redeems at once, and the button stays
                        // disabled. For example, 0.4 rounds to 0 and redeems directly, while 0.5
                        // rounds to 1 and opens the confirmation dialog, which enables the button
                        // again right away.
                        if (Math.round(mOffer.getValue() != null ? mOffer.getValue() : 0) == 0) {
                            GetItNowDialog.doIClarityRedeemOfferRequest(getContext(), OffersSeeMoreFragment.this, mOffer.getId(), mOffer.getAwardType());
                        } else {
                            GetItNowDialog dlg = new GetItNowDialog(getContext(), OffersSeeMoreFragment.this, mOffer);
                            dlg.show();
                            btn.setEnabled(true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close and share buttons reach this method; the other buttons have their own
        // anonymous listeners.
        switch (v.getId()) {
            case R.id.closeBtn:
                close();
                break;
            case R.id.share_button:
                Utils.otherShare(this.getContext(), mOffer.getDescription(), mOffer.getName());
                break;
        }
    }

    /**
     * Removes the fragment like exit does, but without refreshing offers. When nested, it pops the
     * parent's child back stack and removes this fragment only if the parent's own manager still
     * has back-stack entries.
     */
    private void close() {
        if (getParentFragment() != null) {
            getParentFragment().getChildFragmentManager().popBackStack();
            if (getParentFragment().getFragmentManager().getBackStackEntryCount() > 0) {
                FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
                transaction.remove(this);
                transaction.commitAllowingStateLoss();
            }
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * MainActivity shows its scanner in place; any other host starts a separate scanner activity.
     */
    private void startScanActivity() {
        if(getContext() instanceof MainActivity) {
            final MainActivity activity = (MainActivity) getContext();
            activity.showScanner();
        }
        else  {
            ActivityPresenter.startScannerActivity(getActivity());
        }
    }

    /**
     * Called after the employee PIN is confirmed. It returns early when the host is destroyed or
     * fragment transactions are not allowed, so close never commits against a dead or saved host;
     * otherwise it reloads offers and closes.
     */
    @Override
    public void onConfirm() {

        Context context = getContext();

        if (Utils.isActivityDestroyed(context))
            return;

        if(!FragmentAssistant.allowFragmentTransactions(context))
            return;

        Utils.tryReloadOffers(context);

        close();
    }

    /**
     * Compares the award type's string with "information", ignoring case; a null offer returns
     * false.
     */
    private boolean isInformationOffer(Offer offer) {
        if (offer == null) return false;
        String awardType = offer.getAwardType().toString();
        if (awardType == null) return false;
        return awardType.toLowerCase().equals("information");
    }

    @Override
    protected WebView getDescriptionView() {
        return offerDescriptionTxt;
    }

    @Override
    public void showDescription(String description) {
        if (offerDescriptionTxt != null) {
            showDescription = false;
            offerDescriptionTxt.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);
        }
        else {
            showDescription = !description.isEmpty();
        }
    }
}

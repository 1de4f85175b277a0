package net.lantavel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.sdk.iclarity.co.uk.sdk.api.models.AwardType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.lantavel.R;
import net.lantavel.fragments.membership.rewards.RewardRedeemInfoFragment;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.Offer;
import net.lantavel.iClarityApi.Reward;
import net.lantavel.utils.AppState;
import net.lantavel.utils.Utils;

/**
 * Asks the member to confirm the points an offer costs, then takes the offer. A reward with a code
 * replaces the offer's detail screen with the code screen; an offer without one is confirmed with a
 * message.
 */
public class GetItNowDialog extends Dialog {

    /**
     * Unlike the other dialogs, this one builds its views in the constructor.
     */
    public GetItNowDialog(Context context, final Fragment seeMoreFragment, final Offer offer) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Below, an offer without a value shows a cost of 0. Otherwise the cost is rounded half
        // up, so 12.5 points shows as 13.
        setContentView(R.layout.dialog_get_it_now);

        ((TextView) findViewById(R.id.get_it_now_name)).setText(offer.getName());
        ((TextView) findViewById(R.id.get_it_now_cost)).setText(context.getString(R.string.get_it_now_cost,
                Math.round(offer.getValue() != null ? offer.getValue() : 0)));

        findViewById(R.id.get_it_now_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.get_it_now_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the request starts, so confirm cannot be pressed twice.
                dismiss();
                doIClarityRedeemOfferRequest(context, seeMoreFragment, offer.getId(), offer.getAwardType());
            }
        });
    }

    /**
     * This is public and static so an offer can be taken without this dialog.
     */
    public static void doIClarityRedeemOfferRequest(final Context context, final Fragment seeMoreFragment, long offerId, AwardType awardType) {
        IClarityApiClient.getInstanceForApplication(context).redeemLoyaltyMemberOffer(offerId, awardType, new IClarityApiListener<Reward>() {
            @Override
            public void success(Reward reward) {
                // Taking an offer spends points and may use up the offer, so both tabs reload.
                AppState.offersChange = true;
                // The flags are set before the check below, so the other tabs still reload if this
                // screen has gone.
                AppState.membershipChange = true;
                // A destroyed activity or a detached fragment gets no reload, message or screen
                // change.
                if (Utils.isActivityDestroyed(context) || !seeMoreFragment.isAdded()) {
                    return;
                }
                Utils.tryReloadOffers(context);
                // A null reward, or a reward without a code, only gets the message.
                if (reward != null && !TextUtils.isEmpty(reward.getCode())) {
                    showRewardCode(seeMoreFragment, reward);
                } else {
                    Toast.makeText(context, R.string.successful_collect, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(String errorCode, String errorMessage) {
                // A failure only shows the server's message and leaves both change flags
                // untouched.
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The code screen takes the detail screen's place in the same container. Inside a parent
     * fragment it goes on the back stack, so closing the code screen pops back to the offer; added
     * straight to the activity it removes itself when closed.
     */
    private static void showRewardCode(Fragment seeMoreFragment, Reward reward) {
        // Both branches commit allowing state loss, because the answer can arrive after the
        // activity saved its state.
        RewardRedeemInfoFragment codeFragment = RewardRedeemInfoFragment.newInstance(reward);
        if (seeMoreFragment.getParentFragment() != null) {
            // Going through the back stack means Back undoes the removal and restores the offer's
            // detail screen.
            seeMoreFragment.getParentFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.zoom_in, R.anim.zoom_out, R.anim.zoom_in, R.anim.zoom_out)
                    .remove(seeMoreFragment)
                    .add(seeMoreFragment.getId(), codeFragment, RewardRedeemInfoFragment.TAG)
                    .addToBackStack(RewardRedeemInfoFragment.TAG)
                    .commitAllowingStateLoss();
        } else {
            // Without a back stack entry, Back does not bring the detail screen back.
            seeMoreFragment.getParentFragmentManager().beginTransaction()
                    .remove(seeMoreFragment)
                    .add(seeMoreFragment.getId(), codeFragment, RewardRedeemInfoFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }
}

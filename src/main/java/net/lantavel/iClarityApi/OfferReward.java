package net.lantavel.iClarityApi;

import android.content.Context;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberReward;

/**
 * What an offer gives.
 */
public class OfferReward {

    private final LoyaltyMemberReward mReward;

    public OfferReward() {
        this(new LoyaltyMemberReward());
    }

    /**
     * Package-private: Offer wraps its reward through this.
     */
    OfferReward(LoyaltyMemberReward reward) {
        mReward = reward;
    }

    public String getName() {
        return mReward.getName();
    }

    public String getImageUrl() {
        return mReward.getImageUrl();
    }

    /** For example "£5 off"; empty when the reward's worth is not known. */
    public String getRewardValueText(Context context) {
        // Shares its formatting with Reward, so offers and held rewards show their worth the same
        // way.
        return Reward.valueText(context, mReward);
    }
}

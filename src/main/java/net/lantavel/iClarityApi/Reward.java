/*
 * Wraps a reward the member holds, for display and for passing between screens as JSON through a
 * Parcel. valueText turns the reward type and value into display text. OfferReward calls it too,
 * so offers and held rewards describe their worth the same way.
 */
package net.lantavel.iClarityApi;

import android.content.Context;
import android.os.Parcel;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberReward;

import java.text.DecimalFormat;
import java.util.Date;

import net.lantavel.R;

/**
 * A reward the member holds.
 */
public class Reward extends ParcelableModel<LoyaltyMemberReward> {

    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel in) {
            return new Reward(read(in, LoyaltyMemberReward.class));
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };

    public Reward(LoyaltyMemberReward reward) {
        super(reward);
    }

    /**
     * What a reward is worth, as shown: "£5 off", "10% off" or a gift; empty when not known.
     */
    static String valueText(Context context, LoyaltyMemberReward reward) {
        // Without a reward type, the worth is not known, so nothing is shown.
        if (reward.getRewardType() == null)
            return "";
        // Formats with at most two decimals and no trailing zeros: 5.0 gives "5", 2.5 gives "2.5"
        // and 3.456 gives "3.46".
        String value = reward.getValue() != null ? new DecimalFormat("0.##").format(reward.getValue()) : null;
        // Money-off and percent-off rewards need a value; without one they give empty text. Every
        // other type reads as a gift and ignores the value.
        switch (reward.getRewardType()) {
            case MoneyOff:
                return value != null ? context.getString(R.string.reward_value_money_off, value) : "";
            case PercentOff:
                return value != null ? context.getString(R.string.reward_value_percent_off, value) : "";
            default:
                return context.getString(R.string.reward_value_gift);
        }
    }

    public long getId() {
        return mModel.getId();
    }

    public String getName() {
        return mModel.getName();
    }

    public String getDescription() {
        return mModel.getDescription();
    }

    public String getImageUrl() {
        return mModel.getImageUrl();
    }

    public String getCode() {
        return mModel.getCode();
    }

    public String getValueText(Context context) {
        return valueText(context, mModel);
    }

    public Date getValidFromDate() {
        return mModel.getValidFromDate();
    }

    public Date getExpirationDate() {
        return mModel.getExpirationDate();
    }

    public Date getRedemptionDate() {
        return mModel.getRedemptionDate();
    }

    public RewardStore getStore() {
        // Builds a new wrapper on each call, and returns null when the reward has no store.
        return mModel.getStore() != null ? new RewardStore(mModel.getStore()) : null;
    }

    public Retailer getRetailer() {
        return mModel.getRetailer() != null ? new Retailer(mModel.getRetailer()) : null;
    }
}

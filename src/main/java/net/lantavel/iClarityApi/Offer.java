/*
 * Wraps an SDK offer for screens. Plain getters pass the offer's fields through. On each call, the
 * store, retailer, reward and qualification steps are wrapped in this package's types. As a
 * ParcelableModel, the offer travels between screens as its JSON, and CREATOR rebuilds it.
 */
package net.lantavel.iClarityApi;

import android.os.Parcel;
import android.sdk.iclarity.co.uk.sdk.api.models.AwardType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An offer open to the member.
 */
public class Offer extends ParcelableModel<android.sdk.iclarity.co.uk.sdk.api.models.Offer> {

    /**
     * Parses the JSON string that writeToParcel wrote back into an SDK offer.
     */
    public static final Creator<Offer> CREATOR = new Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel in) {
            return new Offer(read(in, android.sdk.iclarity.co.uk.sdk.api.models.Offer.class));
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    public Offer(android.sdk.iclarity.co.uk.sdk.api.models.Offer offer) {
        super(offer);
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

    /** The offer's cost in points, if it has one. */
    public Double getValue() {
        return mModel.getValue();
    }

    public Double getAwardAmount() {
        return mModel.getAwardAmount();
    }

    public AwardType getAwardType() {
        return mModel.getAwardType();
    }

    /** "Money" for an offer bought with money; null otherwise. */
    public String getConversionType() {
        return mModel.getConversionType();
    }

    public String getOfferMoneyText() {
        return mModel.getOfferMoneyText();
    }

    public Date getStartDate() {
        return mModel.getStartDate();
    }

    public Date getEndDate() {
        return mModel.getEndDate();
    }

    public boolean hasEnoughPoints() {
        return mModel.hasEnoughPoints();
    }

    public boolean isPinRequired() {
        return mModel.isPinRequired();
    }

    public boolean isScannable() {
        return mModel.isScannable();
    }

    public boolean isAllowRedeem() {
        return mModel.isAllowRedeem();
    }

    public String getLinkUrl() {
        return mModel.getLinkUrl();
    }

    public OfferReward getReward() {
        // Builds a new wrapper on each call, so two calls never return the same object. Returns
        // null when the offer has no reward; getStore and getRetailer work the same way.
        return mModel.getReward() != null ? new OfferReward(mModel.getReward()) : null;
    }

    public OfferStore getStore() {
        return mModel.getStore() != null ? new OfferStore(mModel.getStore()) : null;
    }

    public Retailer getRetailer() {
        return mModel.getRetailer() != null ? new Retailer(mModel.getRetailer()) : null;
    }

    /** The steps that complete the offer; empty when it has none. */
    public List<OfferQualificationAction> getQualificationEvent() {
        // Builds a new list on each call, with one action per code in the model's order. When the
        // model has no list, the result is empty rather than null, so callers can loop over it
        // without a check.
        List<OfferQualificationAction> actions = new ArrayList<>();
        if (mModel.getQualificationEvent() != null) {
            for (String code : mModel.getQualificationEvent())
                actions.add(new OfferQualificationAction(code));
        }
        return actions;
    }
}

package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.Date;

/**
 * A reward: what it is worth (rewardType and value) and, once the member holds it, its code,
 * validity, redemption and where it can be used. An offer describes what it gives in this form.
 */
public class LoyaltyMemberReward {

    private long id;
    private String name;
    private String description;
    private String imageUrl;
    /**
     * code and the three dates may be null for a reward an offer describes rather than one the
     * member holds.
     */
    private String code;
    private RewardType rewardType;
    /**
     * Boxed, so it may be null; rewardType says what the number means.
     */
    private Double value;
    private Date validFromDate;
    private Date expirationDate;
    private Date redemptionDate;
    private Store store;
    private Retailer retailer;

    public long getId() { return id; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getImageUrl() { return imageUrl; }

    public String getCode() { return code; }

    public RewardType getRewardType() { return rewardType; }

    public Double getValue() { return value; }

    public Date getValidFromDate() { return validFromDate; }

    public Date getExpirationDate() { return expirationDate; }

    public Date getRedemptionDate() { return redemptionDate; }

    public Store getStore() { return store; }

    public Retailer getRetailer() { return retailer; }
}

/*
 * Read-only offer data. Each getter returns its field as stored, and the reward, store and
 * retailer come nested inside it as their own objects.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.Date;
import java.util.List;

/**
 * An offer as the member sees it. value is its cost in points, awardAmount what it awards;
 * conversionType "Money" marks an offer bought with money, priced by offerMoneyText.
 * qualificationEvent holds the codes of the steps that complete it.
 */
public class Offer {

    private long id;
    private String name;
    private String description;
    private String imageUrl;
    /**
     * value and awardAmount are boxed Doubles, so either may be null. Check before unboxing, or a
     * NullPointerException follows.
     */
    private Double value;
    private Double awardAmount;
    private AwardType awardType;
    /**
     * Compare it as text: "Money".equals(getConversionType()) gives false for a null type instead
     * of throwing.
     */
    private String conversionType;
    private String offerMoneyText;
    private Date startDate;
    private Date endDate;
    /**
     * These flags are primitive booleans, so a flag that was never set reads as false, never null.
     */
    private boolean hasEnoughPoints;
    private boolean pinRequired;
    private boolean scannable;
    private boolean allowRedeem;
    private String linkUrl;
    private List<String> qualificationEvent;
    private LoyaltyMemberReward reward;
    private Store store;
    private Retailer retailer;

    public long getId() { return id; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getImageUrl() { return imageUrl; }

    public Double getValue() { return value; }

    public Double getAwardAmount() { return awardAmount; }

    public AwardType getAwardType() { return awardType; }

    public String getConversionType() { return conversionType; }

    public String getOfferMoneyText() { return offerMoneyText; }

    /**
     * startDate and endDate are mutable Dates returned by reference, so editing one changes this
     * offer.
     */
    public Date getStartDate() { return startDate; }

    public Date getEndDate() { return endDate; }

    public boolean hasEnoughPoints() { return hasEnoughPoints; }

    public boolean isPinRequired() { return pinRequired; }

    public boolean isScannable() { return scannable; }

    public boolean isAllowRedeem() { return allowRedeem; }

    public String getLinkUrl() { return linkUrl; }

    /**
     * Returns the stored list itself, which may be null, so check it before iterating the step
     * codes.
     */
    public List<String> getQualificationEvent() { return qualificationEvent; }

    public LoyaltyMemberReward getReward() { return reward; }

    public Store getStore() { return store; }

    public Retailer getRetailer() { return retailer; }
}

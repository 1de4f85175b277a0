/*
 * Collects the filters, sorting and paging of the member's offer search in one mutable object. The
 * constructor sets every value at once. Setters then change the values meant to vary between
 * requests: location, sort, page, store, the redeem and limit flags, ignoreTarget, query, and the
 * label, award and reward filters.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The query of GET /api/loyaltyMember/offers; a null value leaves its parameter out.
 */
public class LoyaltyMemberOfferSearch {

    /**
     * getLocation hands back this Location object itself. Its text form for (51.5, -0.12) is
     * "51.5,-0.12".
     */
    private Location location;
    private String fields;
    private String sortKey;
    private String sortDirection;
    private Integer pageNumber;
    private Integer pageSize;
    private String storeReference;
    private Long retailerId;
    private Boolean onlyAllowRedeem;
    private Boolean onlyNotReachLimit;
    private Boolean hasEnoughPoints;
    private Boolean ignoreTarget;
    private Double toDistance;
    private String query;
    /**
     * The array is stored and returned as the same reference, so editing its elements after
     * construction changes this search.
     */
    private Integer[] labelIds;
    private ArrayList<AwardType> awardTypes;
    private ArrayList<RewardType> rewardTypes;

    /**
     * Values are taken by position. The four adjacent Boolean parameters (onlyAllowRedeem,
     * onlyNotReachLimit, hasEnoughPoints, ignoreTarget) must come in this order, because a swap
     * still compiles.
     */
    public LoyaltyMemberOfferSearch(Location location, String fields, String sortKey, String sortDirection,
                                    Integer pageNumber, Integer pageSize, String storeReference, Long retailerId,
                                    Boolean onlyAllowRedeem, Boolean onlyNotReachLimit, Boolean hasEnoughPoints,
                                    Boolean ignoreTarget, Double toDistance, String query, Integer[] labelIds,
                                    ArrayList<AwardType> awardTypes, ArrayList<RewardType> rewardTypes) {
        this.location = location;
        this.fields = fields;
        this.sortKey = sortKey;
        this.sortDirection = sortDirection;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.storeReference = storeReference;
        this.retailerId = retailerId;
        this.onlyAllowRedeem = onlyAllowRedeem;
        this.onlyNotReachLimit = onlyNotReachLimit;
        this.hasEnoughPoints = hasEnoughPoints;
        this.ignoreTarget = ignoreTarget;
        this.toDistance = toDistance;
        this.query = query;
        this.labelIds = labelIds;
        this.awardTypes = awardTypes;
        this.rewardTypes = rewardTypes;
    }

    public Location getLocation() { return location; }

    public void setLocation(Location location) { this.location = location; }

    /**
     * fields, retailerId, hasEnoughPoints and toDistance have no setter, so only the constructor
     * can set them.
     */
    public String getFields() { return fields; }

    public String getSortKey() { return sortKey; }

    public void setSortKey(String sortKey) { this.sortKey = sortKey; }

    public String getSortDirection() { return sortDirection; }

    public void setSortDirection(String sortDirection) { this.sortDirection = sortDirection; }

    public Integer getPageNumber() { return pageNumber; }

    /**
     * Changing only the page number lets the same filters fetch another page, for example moving
     * from page 1 to page 2.
     */
    public void setPageNumber(Integer pageNumber) { this.pageNumber = pageNumber; }

    public Integer getPageSize() { return pageSize; }

    public void setPageSize(Integer pageSize) { this.pageSize = pageSize; }

    public String getStoreReference() { return storeReference; }

    public void setStoreReference(String storeReference) { this.storeReference = storeReference; }

    public Long getRetailerId() { return retailerId; }

    public Boolean getOnlyAllowRedeem() { return onlyAllowRedeem; }

    public void setOnlyAllowRedeem(Boolean onlyAllowRedeem) { this.onlyAllowRedeem = onlyAllowRedeem; }

    public Boolean getOnlyNotReachLimit() { return onlyNotReachLimit; }

    public void setOnlyNotReachLimit(Boolean onlyNotReachLimit) { this.onlyNotReachLimit = onlyNotReachLimit; }

    public Boolean getHasEnoughPoints() { return hasEnoughPoints; }

    public Boolean getIgnoreTarget() { return ignoreTarget; }

    public void setIgnoreTarget(Boolean ignoreTarget) { this.ignoreTarget = ignoreTarget; }

    public Double getToDistance() { return toDistance; }

    public String getQuery() { return query; }

    public void setQuery(String query) { this.query = query; }

    public Integer[] getLabelIds() { return labelIds; }

    public void setLabelIds(Integer[] labelIds) { this.labelIds = labelIds; }

    /**
     * Returns the stored list itself, so a caller's edits reach this search.
     */
    public ArrayList<AwardType> getAwardTypes() { return awardTypes; }

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * affect this search. A null argument stays null. Unlike the constructor, it accepts any List,
     * not only an ArrayList.
     */
    public void setAwardTypes(List<AwardType> awardTypes) { this.awardTypes = awardTypes != null ? new ArrayList<>(awardTypes) : null; }

    public ArrayList<RewardType> getRewardTypes() { return rewardTypes; }

    /**
     * Follows the same copying and null rule as setAwardTypes.
     */
    public void setRewardTypes(List<RewardType> rewardTypes) { this.rewardTypes = rewardTypes != null ? new ArrayList<>(rewardTypes) : null; }
}

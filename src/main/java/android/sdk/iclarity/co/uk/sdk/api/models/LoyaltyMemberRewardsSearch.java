/*
 * Bundles paging, narrowing to a store or retailer, and an active-only flag for the member's
 * reward list. The constructor fixes every value, and getters only read them.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * The query of GET /api/loyaltyMember/rewards, and the code of a reward being looked for.
 */
public class LoyaltyMemberRewardsSearch {

    /**
     * getLocation returns the Location object itself. Its toString turns (51.5, -0.12) into
     * "51.5,-0.12".
     */
    private Location location;
    private String fields;
    /**
     * pageNumber, pageSize, retailerId and onlyActive are boxed, so any of them can be null.
     */
    private Integer pageNumber;
    private Integer pageSize;
    private String storeReference;
    private Long retailerId;
    private Boolean onlyActive;
    private String rewardCode;

    public LoyaltyMemberRewardsSearch(Location location, String fields, Integer pageNumber, Integer pageSize,
                                      String storeReference, Long retailerId, Boolean onlyActive, String rewardCode) {
        this.location = location;
        this.fields = fields;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.storeReference = storeReference;
        this.retailerId = retailerId;
        this.onlyActive = onlyActive;
        this.rewardCode = rewardCode;
    }

    public Location getLocation() { return location; }

    public String getFields() { return fields; }

    public Integer getPageNumber() { return pageNumber; }

    public Integer getPageSize() { return pageSize; }

    public String getStoreReference() { return storeReference; }

    public Long getRetailerId() { return retailerId; }

    public Boolean getOnlyActive() { return onlyActive; }
}

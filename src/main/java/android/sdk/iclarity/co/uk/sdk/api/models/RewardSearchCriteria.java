package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * Narrows the member's rewards to one store or one retailer; null values do not narrow.
 */
public class RewardSearchCriteria {

    private String storeReference;
    private Long retailerId;

    /**
     * Passing both as null narrows nothing; nothing in this class stops both being set.
     */
    public RewardSearchCriteria(String storeReference, Long retailerId) {
        this.storeReference = storeReference;
        this.retailerId = retailerId;
    }

    public String getStoreReference() { return storeReference; }

    public Long getRetailerId() { return retailerId; }
}

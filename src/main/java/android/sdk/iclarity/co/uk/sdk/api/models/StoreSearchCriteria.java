/*
 * Holds the filter values of a store search: the same distance, keyword, town and retailer id that
 * StoreSearch takes first. They are set once by the constructor, stored without checks, and only
 * read back, so each may be null.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class StoreSearchCriteria {

    private Double toDistance;
    private String keyWord;
    private String town;
    private Long retailerId;

    public StoreSearchCriteria(Double toDistance, String keyWord, String town, Long retailerId) {
        this.toDistance = toDistance;
        this.keyWord = keyWord;
        this.town = town;
        this.retailerId = retailerId;
    }

    public Double getToDistance() { return toDistance; }

    public String getKeyWord() { return keyWord; }

    public String getTown() { return town; }

    public Long getRetailerId() { return retailerId; }
}

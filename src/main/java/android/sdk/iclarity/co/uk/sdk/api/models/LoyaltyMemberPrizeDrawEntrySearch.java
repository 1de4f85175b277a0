/*
 * Query values for listing the member's prize-draw entries. Since no setters exist, they are fixed
 * at construction.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class LoyaltyMemberPrizeDrawEntrySearch {

    /**
     * Unlike the other searches, location is a plain String here, so the caller formats it
     * beforehand, for example as "51.5,-0.12".
     */
    private String location;
    private String fields;
    private Integer pageNumber;
    private Integer pageSize;
    private Boolean isActive;

    public LoyaltyMemberPrizeDrawEntrySearch(String location, String fields, Integer pageNumber, Integer pageSize, Boolean isActive) {
        this.location = location;
        this.fields = fields;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.isActive = isActive;
    }

    public String getLocation() { return location; }

    public String getFields() { return fields; }

    public Integer getPageNumber() { return pageNumber; }

    public Integer getPageSize() { return pageSize; }

    public Boolean getIsActive() { return isActive; }
}

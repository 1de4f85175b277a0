/*
 * Filters for the member's point history: a date range, a store or retailer, and paging. The
 * constructor sets all of them once.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.Date;

public class LoyaltyPointsSearch {

    private String fields;
    private Integer pageNumber;
    private Integer pageSize;
    /**
     * dateFrom and dateTo are mutable Date objects, stored and returned as the same references, so
     * changing either one after construction changes the search.
     */
    private Date dateFrom;
    private Date dateTo;
    private String storeReference;
    private Long retailerId;

    public LoyaltyPointsSearch(String fields, Integer pageNumber, Integer pageSize, Date dateFrom, Date dateTo,
                               String storeReference, Long retailerId) {
        this.fields = fields;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.storeReference = storeReference;
        this.retailerId = retailerId;
    }

    public Integer getPageNumber() { return pageNumber; }

    public Integer getPageSize() { return pageSize; }

    public Date getDateFrom() { return dateFrom; }

    public Date getDateTo() { return dateTo; }

    public String getStoreReference() { return storeReference; }

    public Long getRetailerId() { return retailerId; }
}

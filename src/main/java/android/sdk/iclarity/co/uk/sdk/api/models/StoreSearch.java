/*
 * Holds the values of a store search, set once by the constructor and only read back through
 * getters. Every argument is stored as given, with no checks, so any of them may be null. Boxed
 * types such as Double, Long and Integer let each number be null as well. The Location is kept as
 * the same reference the caller passed.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * The query of GET /api/stores.
 */
public class StoreSearch {

    private Double toDistance;
    private String keyWord;
    private String town;
    private Long retailerId;
    private Location location;
    private String fields;
    private String sortKey;
    /**
     * A plain string, so any text is accepted here; nothing ties it to the SortDirection enum.
     */
    private String sortDirection;
    private Integer pageNumber;
    private Integer pageSize;

    public StoreSearch(Double toDistance, String keyWord, String town, Long retailerId, Location location, String fields,
                       String sortKey, String sortDirection, Integer pageNumber, Integer pageSize) {
        this.toDistance = toDistance;
        this.keyWord = keyWord;
        this.town = town;
        this.retailerId = retailerId;
        this.location = location;
        this.fields = fields;
        this.sortKey = sortKey;
        this.sortDirection = sortDirection;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    public Double getToDistance() { return toDistance; }

    public String getKeyWord() { return keyWord; }

    public String getTown() { return town; }

    public Long getRetailerId() { return retailerId; }

    public Location getLocation() { return location; }

    public String getFields() { return fields; }

    public String getSortKey() { return sortKey; }

    public String getSortDirection() { return sortDirection; }

    public Integer getPageNumber() { return pageNumber; }

    public Integer getPageSize() { return pageSize; }
}

/*
 * Sorting, paging, text and award-type filters for the public offer search. The constructor fixes
 * them all, and only getters follow.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.ArrayList;

/**
 * The query of GET /api/offers/live, the offers open to everyone.
 */
public class OfferSearch {

    private Location location;
    private String query;
    /**
     * awardTypes keeps the caller's ArrayList rather than a copy, so later edits to that list
     * change this search.
     */
    private ArrayList<AwardType> awardTypes;
    private String fields;
    /**
     * sortKey is plain text. An OfferSortKey constant can be given as its name(), for example
     * "Distance".
     */
    private String sortKey;
    private String sortDirection;
    private Integer pageNumber;
    private Integer pageSize;

    public OfferSearch(Location location, String query, ArrayList<AwardType> awardTypes, String fields, String sortKey,
                       String sortDirection, Integer pageNumber, Integer pageSize) {
        this.location = location;
        this.query = query;
        this.awardTypes = awardTypes;
        this.fields = fields;
        this.sortKey = sortKey;
        this.sortDirection = sortDirection;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    public Location getLocation() { return location; }

    public String getQuery() { return query; }

    public ArrayList<AwardType> getAwardTypes() { return awardTypes; }

    public String getFields() { return fields; }

    public String getSortKey() { return sortKey; }

    public String getSortDirection() { return sortDirection; }

    public Integer getPageNumber() { return pageNumber; }

    public Integer getPageSize() { return pageSize; }
}

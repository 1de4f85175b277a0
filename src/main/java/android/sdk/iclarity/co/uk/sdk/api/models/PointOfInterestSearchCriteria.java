/*
 * Holds the full place-search query. It can be built empty and filled by setters, or built at once
 * by the long constructor. Only location, sort, page and query have setters. Colour boost, labels,
 * bounding box and geo shape are fixed at construction.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * The query of GET /api/pointsOfInterest; sort key and direction go as their names.
 */
public class PointOfInterestSearchCriteria {

    private Location location;
    private PointSortKey sortKey;
    private SortDirection sortDirection;
    /**
     * colourBoost and labelIds are arrays stored and returned as the same references, so editing
     * their elements changes the query.
     */
    private String[] colourBoost;
    private Integer pageNumber;
    private Integer pageSize;
    private Integer[] labelIds;
    private String query;
    private String boundingBox;
    private Long geoShapeId;

    /**
     * Leaves every field null, so a search built this way carries no filters until setters run.
     */
    public PointOfInterestSearchCriteria() {
    }

    public PointOfInterestSearchCriteria(Location location, PointSortKey sortKey, SortDirection sortDirection,
                                         String[] colourBoost, Integer pageNumber, Integer pageSize, Integer[] labelIds,
                                         String query, String boundingBox, Long geoShapeId) {
        this.location = location;
        this.sortKey = sortKey;
        this.sortDirection = sortDirection;
        this.colourBoost = colourBoost;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.labelIds = labelIds;
        this.query = query;
        this.boundingBox = boundingBox;
        this.geoShapeId = geoShapeId;
    }

    public Location getLocation() { return location; }

    public void setLocation(Location location) { this.location = location; }

    /**
     * Returns null when no key is set. Otherwise it returns the constant's name, for example
     * PointSortKey.Distance gives "Distance".
     */
    public String getSortKey() { return sortKey != null ? sortKey.name() : null; }

    public void setSortKey(PointSortKey sortKey) { this.sortKey = sortKey; }

    /**
     * Works like getSortKey: null stays null, and any set constant is returned as its declared
     * name.
     */
    public String getSortDirection() { return sortDirection != null ? sortDirection.name() : null; }

    public void setSortDirection(SortDirection sortDirection) { this.sortDirection = sortDirection; }

    public String[] getColourBoost() { return colourBoost; }

    public Integer getPageNumber() { return pageNumber; }

    public void setPageNumber(Integer pageNumber) { this.pageNumber = pageNumber; }

    public Integer getPageSize() { return pageSize; }

    public void setPageSize(Integer pageSize) { this.pageSize = pageSize; }

    public Integer[] getLabelIds() { return labelIds; }

    public String getQuery() { return query; }

    public void setQuery(String query) { this.query = query; }

    public String getBoundingBox() { return boundingBox; }

    public Long getGeoShapeId() { return geoShapeId; }
}

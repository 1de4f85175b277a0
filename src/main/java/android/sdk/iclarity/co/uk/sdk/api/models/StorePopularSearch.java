/*
 * Holds the query values of a popular-stores request, set once by the constructor and only read
 * back through getters. The constructor turns an Android location into the model's own Location
 * from its latitude and longitude, so only those two coordinates are kept, and a null location
 * stays null. Every other argument is stored as given, nulls included.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.Date;

/**
 * The query of GET /api/stores/popular. The device location is kept as a Location, whose
 * toString is the "lat,lng" the API takes.
 */
public class StorePopularSearch {

    private Location location;
    private Date dateFrom;
    private Date dateTo;
    private String fields;
    private Integer pageNumber;
    private Integer pageSize;

    public StorePopularSearch(android.location.Location location, Date dateFrom, Date dateTo, String fields,
                              Integer pageNumber, Integer pageSize) {
        this.location = location != null ? new Location(location.getLatitude(), location.getLongitude()) : null;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.fields = fields;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    public Location getLocation() { return location; }

    public Date getDateFrom() { return dateFrom; }

    public Date getDateTo() { return dateTo; }

    public String getFields() { return fields; }

    public Integer getPageNumber() { return pageNumber; }

    public Integer getPageSize() { return pageSize; }
}

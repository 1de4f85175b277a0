/*
 * Filters for grouping places into map clusters: labels, text, an area given as a bounding box or
 * a geo shape, and a precision. All are set once.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class PointOfInterestClustersSearchCriteria {

    private Integer[] labelIds;
    private String query;
    /**
     * precision appears only in this search and is a boxed Integer, so it may be null.
     */
    private Integer precision;
    /**
     * Pre-formatted text. GeoFilter.getBoundingBox() with corners (51.6, -0.2) and (51.4, 0.1)
     * gives "51.6,-0.2,51.4,0.1".
     */
    private String boundingBox;
    private Long geoShapeId;

    public PointOfInterestClustersSearchCriteria(Integer[] labelIds, String query, Integer precision, String boundingBox, Long geoShapeId) {
        this.labelIds = labelIds;
        this.query = query;
        this.precision = precision;
        this.boundingBox = boundingBox;
        this.geoShapeId = geoShapeId;
    }

    public Integer[] getLabelIds() { return labelIds; }

    public String getQuery() { return query; }

    public Integer getPrecision() { return precision; }

    public String getBoundingBox() { return boundingBox; }

    public Long getGeoShapeId() { return geoShapeId; }
}

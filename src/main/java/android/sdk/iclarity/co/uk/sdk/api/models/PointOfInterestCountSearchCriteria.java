/*
 * The same label, text and area filters as the cluster search, minus precision, for counting
 * places. They are set once and read through getters only.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class PointOfInterestCountSearchCriteria {

    private Integer[] labelIds;
    private String query;
    private String boundingBox;
    /**
     * A boxed Long, as returned by GeoFilter.getGeoShapeId(), which stays null until setGeoShapeId
     * runs.
     */
    private Long geoShapeId;

    public PointOfInterestCountSearchCriteria(Integer[] labelIds, String query, String boundingBox, Long geoShapeId) {
        this.labelIds = labelIds;
        this.query = query;
        this.boundingBox = boundingBox;
        this.geoShapeId = geoShapeId;
    }

    public Integer[] getLabelIds() { return labelIds; }

    public String getQuery() { return query; }

    public String getBoundingBox() { return boundingBox; }

    public Long getGeoShapeId() { return geoShapeId; }
}

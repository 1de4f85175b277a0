package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * A map area to search in: a box between two opposite corners, optionally narrowed to a geo
 * shape.
 */
public class GeoFilter {

    private final GeoPoint mFirstCorner;
    private final GeoPoint mSecondCorner;
    /**
     * Not final and not set by the constructor; it stays null, meaning not narrowed, until
     * setGeoShapeId.
     */
    private Long mGeoShapeId;

    public GeoFilter(GeoPoint firstCorner, GeoPoint secondCorner) {
        mFirstCorner = firstCorner;
        mSecondCorner = secondCorner;
    }

    /**
     * The boundingBox parameter: "lat1,lng1,lat2,lng2", the corners in the order given.
     */
    public String getBoundingBox() {
        // Corners are not reordered: (51,-1) then (50,0) gives "51.0,-1.0,50.0,0.0".
        return mFirstCorner.getLatitude() + "," + mFirstCorner.getLongitude() + ","
                + mSecondCorner.getLatitude() + "," + mSecondCorner.getLongitude();
    }

    public Long getGeoShapeId() { return mGeoShapeId; }

    public void setGeoShapeId(Long geoShapeId) { mGeoShapeId = geoShapeId; }
}

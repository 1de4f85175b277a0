package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.List;

/**
 * A named region (a country, an area inside it) drawn as the polygon through its points; regions
 * nest through parentId.
 */
public class GeoShape {

    private long id;
    private String name;
    /**
     * Null when the shape has no parent; id is primitive and never null.
     */
    private Long parentId;
    private List<GeoPoint> points;

    public long getId() { return id; }

    public String getName() { return name; }

    public Long getParentId() { return parentId; }

    public List<GeoPoint> getPoints() { return points; }
}
